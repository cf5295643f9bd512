/*
 * Covers SplashActivity's exits: to LoginActivity with no account, and to MainFragmentActivity
 * after refreshing a stored account. It also covers the update and maintenance dialogs chosen by
 * the version name: 1.0, 0.9, 0.8 and 0.7 give distinct paths. start() writes that version name
 * into the package info before building the activity. dialog() waits for a dialog other than the
 * one given. next() consumes and names the next started activity, so each is called once per
 * expected screen or dialog.
 */
package com.dorvilix.repost.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.view.View;

import com.dorvilix.repost.AppTest;
import com.dorvilix.repost.R;
import com.dorvilix.repost.common.component.dialog.DefaultDialog;
import com.dorvilix.repost.common.core.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

import standin.host.HostRunner;

@RunWith(HostRunner.class)
public class SplashActivityTest {

    /**
     * With no sign-in, the splash must go to login.
     */
    @Test
    public void freshInstallGoesToLogin() {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        assertNotNull(splash.findViewById(R.id.splash_image));
        AppTest.until(splash::isFinishing);
        assertEquals(LoginActivity.class.getName(), next(splash));
    }

    @Test
    public void storedAccountIsRefreshedAndGoesToMain() {
        AppTest.signIn("1001", "mina_park");
        // The purchase list is static, so it is emptied first and the size check counts only what
        // this run loaded.
        RepostActivity.InAppPurchaseList.clear();
        SharedPreferences account = AppContext.getAppPref("account");
        SplashActivity splash = start("1.0");
        // Both conditions are polled because the refreshed flags can arrive after the splash
        // starts finishing.
        AppTest.until(() -> splash.isFinishing() && account.contains("watermark"));
        assertEquals(MainFragmentActivity.class.getName(), next(splash));
        assertTrue(account.getString("profilePicture", "").endsWith("/media/user1.png"));
        assertEquals("N", account.getString("fullpkg", null));
        assertEquals(30, AppContext.getAppPref("adtimer").getInt("limit", 0));
        assertEquals(4, RepostActivity.InAppPurchaseList.size());
    }

    /**
     * Version 0.8 forces an update: its dialog has no right button, and the left button closes the
     * splash and opens the store page. Version 0.7 gives a dialog whose left button only closes,
     * and a failed check also just closes.
     */
    @Test
    public void forceUpdateOpensStoreAndMaintenanceOrFailedCheckCloses() {
        SplashActivity splash = start("0.8");
        DefaultDialog dialog = dialog(null);
        assertEquals(View.GONE, dialog.getRightButton().getVisibility());
        dialog.getLeftButton().performClick();
        assertTrue(splash.isFinishing());
        assertEquals("market://details?id=com.dorvilix.repost", shadowOf(splash).getNextStartedActivity().getDataString());

        SplashActivity maintenance = start("0.7");
        // Passing the previous dialog makes the wait skip it and take the maintenance dialog.
        dialog(dialog).getLeftButton().performClick();
        assertTrue(maintenance.isFinishing());
        assertNull(shadowOf(maintenance).getNextStartedActivity());

        // Points the API at port 1 on the loopback address, where the request is expected to fail.
        // AppContext.init runs again before the next splash starts.
        System.setProperty("com.dorvilix.repost.common.api.biz.RepostService", "http://127.0.0.1:1/api/");
        AppContext.init(RuntimeEnvironment.getApplication());
        SplashActivity failed = start("1.0");
        AppTest.until(failed::isFinishing);
        assertNull(shadowOf(failed).getNextStartedActivity());
    }

    /**
     * Version 0.9 offers an optional update. Its right button stores today's date as yyyy-MM-dd
     * and goes on to login, and a second start on the same day shows no dialog.
     */
    @Test
    public void optionalUpdateShowsOnceADay() {
        SplashActivity splash = start("0.9");
        DefaultDialog dialog = dialog(null);
        dialog.getRightButton().performClick();
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), AppContext.getAppPref("update").getString("time", null));
        AppTest.until(splash::isFinishing);
        assertEquals(LoginActivity.class.getName(), next(splash));

        SplashActivity again = start("0.9");
        AppTest.until(again::isFinishing);
        assertEquals(LoginActivity.class.getName(), next(again));
        // The newest dialog is still the first one, so the second start showed none.
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    private static SplashActivity start(String versionName) {
        Application app = RuntimeEnvironment.getApplication();
        // The version name is set before setupActivity, so the splash sees it while it starts.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = versionName;
        return Robolectric.setupActivity(SplashActivity.class);
    }

    private static DefaultDialog dialog(DefaultDialog before) {
        // A null argument means any dialog ends the wait.
        AppTest.until(() -> ShadowDialog.getLatestDialog() != before);
        return (DefaultDialog) ShadowDialog.getLatestDialog();
    }

    private static String next(SplashActivity splash) {
        // Consumes the started intent, and throws when none was started.
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }
}
