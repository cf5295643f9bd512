package com.dorvilix.repost;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dorvilix.repost.common.core.AppContext;

import java.util.function.BooleanSupplier;

/**
 * What the tests share: waiting for the stand-in server's answers, and a signed-in account.
 */
public final class AppTest {

    /** Runs the main looper, where the network answers arrive, until done holds; fails after 10 s. */
    public static void until(BooleanSupplier done) {
        long end = java.time.Instant.now().toEpochMilli() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (java.time.Instant.now().toEpochMilli() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Stores the account of a user of the stand-in's data (stubs/data/server.json), as sign-in does. */
    public static void signIn(String id, String userName) {
        AppContext.getAppPref("account").edit().putString("id", id).putString("username", userName)
                .putString("token", id + "." + userName.substring(0, userName.indexOf('_'))).commit();
    }
}
