/*
 * Tests the in-app store reached from RepostActivity's remove options, with billing results
 * delivered by BillingHost. setUp registers a billing service, and one test replaces it with one
 * that pays. The helpers read the store dialog's rows: a visible strike line marks an owned item.
 * An option counts as on when its background comes from check_box_p. Results are confirmed in the
 * account preferences and, for a paid purchase, in the server's myInfo answer.
 */
package com.dorvilix.repost.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvilix.repost.AppTest;
import com.dorvilix.repost.R;
import com.dorvilix.repost.common.component.dialog.InAppDialog;
import com.dorvilix.repost.common.core.AppContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;
import java.util.Locale;
import java.util.Scanner;

import standin.billing.BillingStandIn;
import standin.host.BillingHost;
import standin.host.Host;
import standin.host.HostRunner;

/** The store opens on a removal tap in RepostActivity and a paid purchase unlocks the option. */
@RunWith(HostRunner.class)
public class RepostInAppTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The property HostRunner sets ends in "/api/", and removing that leaves the scheme, host and
     * port used for media and API URLs.
     */
    private final String server = System.getProperty("com.dorvilix.repost.common.api.biz.RepostService").replace("/api/", "");

    @Before
    public void setUp() {
        // Binds the default billing service. A later register call replaces both the binding and
        // the service whose answer answerBuy uses.
        BillingHost.register(app);
    }

    /** Signs in, runs the splash to its end (account flags and purchase list), opens RepostActivity as DetailActivity does. */
    private ActivityController<RepostActivity> open(String id, String name) {
        // Returns the controller rather than the activity, so tests can pause and resume it.
        AppTest.signIn(id, name);
        AppTest.until(Robolectric.buildActivity(SplashActivity.class).setup().get()::isFinishing);
        return Robolectric.buildActivity(RepostActivity.class, new Intent(app, RepostActivity.class)
                .putExtra("type", "image").putExtra("imageid", "1040_1003").putExtra("imagepath", server + "/media/img1.jpg")
                .putExtra("profilepath", server + "/media/user3.png").putExtra("name", "lucia_romero")
                .putExtra("caption", "Morning #daily")).setup();
    }

    private static ListView store() {
        // Fails unless the newest dialog is an InAppDialog that is showing, then returns its
        // product list.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof InAppDialog && d.isShowing());
        return d.findViewById(R.id.inapp_listview);
    }

    private static View row(ListView list, String text) {
        // populateItems makes the ListView build its row views, which findItemContainingText
        // needs. It runs on every lookup so the rows reflect the adapter's current state, and null
        // comes back when no row has the text.
        shadowOf(list).populateItems();
        return shadowOf(list).findItemContainingText(text);
    }

    private static boolean struck(ListView list, String text) {
        // A missing row is null here and throws, so callers must name an existing item.
        return row(list, text).findViewById(R.id.inapp_item_line).getVisibility() == View.VISIBLE;
    }

    private static String flag(String key) {
        // Account flags default to "N" when the key is absent.
        return AppContext.getAppPref("account").getString(key, "N");
    }

    private static boolean checked(View box) {
        // Compares the resource the option's background drawable was created from with
        // check_box_p.
        return shadowOf(box.getBackground()).getCreatedFromResId() == R.drawable.check_box_p;
    }

    /**
     * Account 1001 owns nothing: a removal tap opens the store, an unpaid purchase changes
     * nothing, and a second tap opens a new store dialog.
     */
    @Test
    public void unpaidRemovalOpensStoreAndBuysNothing() {
        ActivityController<RepostActivity> c = open("1001", "mina_park");
        RepostActivity a = c.get();
        View author = a.findViewById(R.id.repost_profile_layout);
        a.findViewById(R.id.repost_remove_author).performClick();
        ListView list = store();
        // Expects four products, with the full package at $1.99 showing its sale label and a NO
        // ADS row among them.
        assertEquals(4, list.getAdapter().getCount());
        View full = row(list, "Full package");
        assertEquals("$1.99", ((TextView) full.findViewById(R.id.inapp_item_price)).getText().toString());
        assertEquals(View.VISIBLE, full.findViewById(R.id.inapp_item_sale_text).getVisibility());
        assertNotNull(row(list, "NO ADS"));

        shadowOf(list).clickFirstItemContainingText("Remove author bar");
        // answerBuy returns false when no buy intent is pending, so true shows the row tap started
        // a purchase. The default service does not pay.
        assertTrue(BillingHost.answerBuy(a));
        // The activity is paused and resumed after the result arrives, and the checks run only
        // after that.
        c.pause().resume();
        assertEquals("N", flag("author"));
        assertFalse(struck(list, "Remove author bar"));
        assertTrue(author.isShown());
        // Keeps the first store dialog, so the next tap can be shown to open a new one rather than
        // reuse it.
        Dialog first = ShadowDialog.getLatestDialog();
        a.findViewById(R.id.repost_remove_author).performClick();
        assertNotSame(first, ShadowDialog.getLatestDialog());
        assertTrue(author.isShown());
    }

    /**
     * A service whose pays() returns true makes the watermark purchase succeed. The flag turns Y,
     * only that row is struck, the server records only that purchase, and the option then toggles
     * directly.
     */
    @Test
    public void paidPurchaseUnlocksTheOption() throws Exception {
        BillingHost.register(app, new BillingStandIn(app) {
            @Override
            protected boolean pays() {
                return true;
            }
        });
        ActivityController<RepostActivity> c = open("1001", "mina_park");
        RepostActivity a = c.get();
        View watermark = a.findViewById(R.id.repost_watermark_layout);
        a.findViewById(R.id.repost_remove_watermark).performClick();
        ListView list = store();
        shadowOf(list).clickFirstItemContainingText("Remove watermark");
        assertTrue(BillingHost.answerBuy(a));
        c.pause().resume();
        // Polled, since the flag may be written after resume returns.
        AppTest.until(() -> "Y".equals(flag("watermark")));
        assertTrue(struck(list, "Remove watermark"));
        assertFalse(struck(list, "Remove caption"));
        // The server's record is polled as well. Afterwards the other three purchase fields must
        // still read N, with the key name as the assertion message.
        AppTest.until(() -> myInfo().contains("\"remove_watermark_purchase_yn\":\"Y\""));
        String me = myInfo();
        for (String key : new String[]{"fullpkg", "remove_caption", "remove_author"}) {
            assertTrue(key, me.contains("\"" + key + "_purchase_yn\":\"N\""));
        }
        // Now that it is owned, the option hides the watermark and checks its box instead of
        // opening the store.
        a.findViewById(R.id.repost_remove_watermark).performClick();
        assertFalse(watermark.isShown());
        assertTrue(checked(a.findViewById(R.id.repost_remove_watermark)));
    }

    private String myInfo() {
        // The \A delimiter matches only at the start of input, so next() returns the whole body.
        // An IOException becomes an AssertionError, so a failed request fails the test.
        try (Scanner s = new Scanner(new URL(server + "/api/users/myInfo/1001").openStream(), "UTF-8")) {
            return s.useDelimiter("\\A").next();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Owned items toggle without the store. Full-package account 1005 switches all three options,
     * account 1003 owns only the caption option, and a Korean default locale changes the store
     * prices.
     */
    @Test
    public void ownedItemsFullPackageAndLocalePrice() {
        // Full package: all three options toggle, no store.
        RepostActivity ola = open("1005", "ola_nilsen").get();
        for (int id : new int[]{R.id.repost_remove_caption, R.id.repost_remove_author, R.id.repost_remove_watermark}) {
            ola.findViewById(id).performClick();
            assertTrue(checked(ola.findViewById(id)));
        }
        // No dialog has appeared at all so far in this test.
        assertNull(ShadowDialog.getLatestDialog());

        // An owned item (lucia's caption) toggles; in the store its row is struck and a tap buys nothing.
        RepostActivity lucia = open("1003", "lucia_romero").get();
        lucia.findViewById(R.id.repost_remove_caption).performClick();
        assertTrue(checked(lucia.findViewById(R.id.repost_remove_caption)));
        // Still no dialog, because the owned caption option toggled directly.
        assertNull(ShadowDialog.getLatestDialog());
        lucia.findViewById(R.id.repost_remove_author).performClick();
        ListView list = store();
        // The owned row is struck, and tapping it starts no buy intent.
        assertTrue(struck(list, "Remove caption"));
        shadowOf(list).clickFirstItemContainingText("Remove caption");
        assertFalse(BillingHost.answerBuy(lucia));

        // Korean locale: the Korean price.
        Locale.setDefault(Locale.KOREAN);
        // Locale.setDefault changed the JVM default before this store opened, so it must list the
        // price with the won sign (U+20A9) and no dollar price.
        lucia.findViewById(R.id.repost_remove_watermark).performClick();
        list = store();
        assertNotNull(row(list, "\u20a92,500"));
        assertNull(row(list, "$"));
    }
}
