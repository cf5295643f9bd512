/*
 * Drives the sign-in flow through Robolectric. Each test taps the login button on a LoginActivity
 * built in setUp, then builds the InstagramLoginActivity from the intent that was started for a
 * result. It lets that web screen finish and hands its result code and intent back to the login
 * screen. The field started carries the captured intent from instagramLogin to answer, so answer
 * must always follow an instagramLogin call. The checks then read the account preferences, the
 * next started activity, toasts and dialogs, and the server's own record of the user over HTTP.
 */
package com.dorvilix.repost.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.webkit.WebView;

import com.dorvilix.repost.AppTest;
import com.dorvilix.repost.R;
import com.dorvilix.repost.common.core.AppContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import standin.host.Host;
import standin.host.HostRunner;

@RunWith(HostRunner.class)
public class LoginActivityTest {
    private LoginActivity login;
    /**
     * Set by instagramLogin and read by answer, so that the result is delivered against the same
     * request intent.
     */
    private ShadowActivity.IntentForResult started;

    @Before
    public void setUp() {
        // A fresh login screen for each test keeps intents started by an earlier test out of the
        // next one's queue.
        login = Robolectric.setupActivity(LoginActivity.class);
    }

    @Test
    public void signInOpensMainWithAccountAndGcmIdOnServer() throws IOException {
        InstagramLoginActivity web = instagramLogin();
        // Acts on the web view as the user would; answer then waits for the web screen to finish
        // on its own.
        Host.playLogin(webView(web), "mina_park");
        answer(web);
        assertEquals(MainFragmentActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        SharedPreferences account = AppContext.getAppPref("account");
        assertEquals("1001", account.getString("id", null));
        assertEquals("mina_park", account.getString("username", null));
        // The stored token must begin with the account id followed by a dot.
        assertTrue(account.getString("token", "").startsWith("1001."));
        // Push registration completes asynchronously, so this polls until the id is stored locally
        // and the server's myInfo JSON carries the same registration id.
        AppTest.until(() -> account.contains("gcm") && myInfo().contains("\"gcm_registration_id\":\"" + account.getString("gcm", null)));
    }

    @Test
    public void paidAccountIsPaidRightAfterSignIn() throws IOException {
        InstagramLoginActivity web = instagramLogin();
        Host.playLogin(webView(web), "ola_nilsen");
        answer(web);
        SharedPreferences ad = AppContext.getAppPref("adtimer");
        // Setting the timer to 0 makes an interval-based ad due; if it is still 0 after the
        // resume, the ad was skipped for this account.
        ad.edit().putLong("time", 0).commit();
        ActivityController<MainFragmentActivity> main = Robolectric.buildActivity(MainFragmentActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        main.pause().resume();
        assertEquals(0, ad.getLong("time", 0));
        RepostActivity repost = RepostActivityTest.repost("1040_1003");
        repost.findViewById(R.id.repost_remove_author).performClick();
        // No dialog after tapping remove-author means the paid account reaches the action without
        // being prompted.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void refusedCodeFailsAndPageSourceSignsIn() {
        InstagramLoginActivity web = instagramLogin();
        // Hands the callback URL with a code the server refuses straight to onPageFinished,
        // skipping any real page load.
        shadowOf(webView(web)).getWebViewClient().onPageFinished(webView(web), "http://repost-api.example:8888/api/auth/callback?code=none");
        answer(web);
        assertEquals(login.getString(R.string.login_fail), ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());

        web = instagramLogin();
        // Feeds page HTML through the JavaScript interface; a JSON body with an id signs the user
        // in and stores that id as the account.
        source(web).viewSource("<html><body><pre>{\"resultCode\":\"0000\",\"id\":\"1001\",\"username\":\"mina_park\"}</pre></body></html>");
        assertEquals(1, shadowOf(web).getResultCode());
        assertEquals("1001", AppContext.getAppPrefIdOfAccount());

        web = instagramLogin();
        // A page with no JSON yields a different result code from the signed-in case.
        source(web).viewSource("<html><body>Sorry.</body></html>");
        assertEquals(2, shadowOf(web).getResultCode());
    }

    private InstagramLoginActivity instagramLogin() {
        login.findViewById(R.id.login_button).performClick();
        // Must be captured before the web screen is built, since getNextStartedActivityForResult
        // removes it from the queue.
        started = shadowOf(login).getNextStartedActivityForResult();
        return Robolectric.buildActivity(InstagramLoginActivity.class, started.intent).setup().get();
    }

    private void answer(InstagramLoginActivity web) {
        // Polls until the web screen finishes, so that its result code and intent are final before
        // they are forwarded.
        AppTest.until(web::isFinishing);
        shadowOf(login).receiveResult(started.intent, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
    }

    private static WebView webView(InstagramLoginActivity web) {
        return web.findViewById(R.id.likeinsta_login_webview);
    }

    private static InstagramLoginActivity.getWebViewSource source(InstagramLoginActivity web) {
        // Looks up the object the app registered under the name HTMLOUT and casts it to the app's
        // own interface class.
        return (InstagramLoginActivity.getWebViewSource) shadowOf(webView(web)).getJavascriptInterface("HTMLOUT");
    }

    private static String myInfo() {
        try {
            // The base URL comes from the system property named after RepostService, the same
            // property other tests change to move the service.
            return new String(new URL(System.getProperty("com.dorvilix.repost.common.api.biz.RepostService") + "users/myInfo/1001")
                    .openStream().readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // Wrapped as unchecked so that myInfo can be called inside the polling lambda.
            throw new UncheckedIOException(e);
        }
    }
}
