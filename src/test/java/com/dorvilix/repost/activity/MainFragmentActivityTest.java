/*
 * Exercises the main screen for an account that is signed in before each test. It covers the
 * bottom tabs and pager, the sliding menu, Back handling and the ad timer. It also covers the
 * three fragments' lists as loaded from the server, user and hashtag search, and the menu's share,
 * contact, rate and logout actions. Loads are asynchronous, so the tests poll with AppTest.until
 * instead of asserting at once. The helpers read text, count adapter items, find a fragment by its
 * class and pop the next started intent, checking its target class when one is given.
 */
package com.dorvilix.repost.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvilix.repost.AppTest;
import com.dorvilix.repost.R;
import com.dorvilix.repost.common.api.biz.RepostService;
import com.dorvilix.repost.common.core.AppContext;
import com.dorvilix.repost.fragment.MainPopularFragment;
import com.dorvilix.repost.fragment.MainSearchFragment;
import com.dorvilix.repost.fragment.MainYouFragment;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.host.HostRunner;

@RunWith(HostRunner.class)
public class MainFragmentActivityTest {

    private MainFragmentActivity main;

    @Before
    public void setUp() {
        // Every test starts from this signed-in account; the ad test signs in again after clearing
        // the preferences.
        AppTest.signIn("1001", "mina_park");
    }

    @Test
    public void tabsSwipesMenuAndBackTwice() throws InterruptedException {
        main = Robolectric.setupActivity(MainFragmentActivity.class);
        ViewPager pager = (ViewPager) main.findViewById(R.id.main_viewpager);
        SlidingMenu menu = main.getSlidingMenu();
        // The first tab is lit on start; assertLit checks the two unlit labels too.
        assertLit(R.id.main_you_text);
        main.findViewById(R.id.main_popular_button).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertLit(R.id.main_popular_text);
        // The menu's touch mode tracks the page: one value away from page 0 and another on page 0.
        assertEquals(2, menu.getTouchModeAbove());
        pager.setCurrentItem(2);
        assertLit(R.id.main_search_text);
        pager.setCurrentItem(0);
        assertLit(R.id.main_you_text);
        assertEquals(1, menu.getTouchModeAbove());

        main.mMenuImageView.performClick();
        assertTrue(menu.isMenuShowing());
        assertEquals(View.VISIBLE, menu.getMenu().getVisibility());
        main.mMenuImageView.performClick();
        assertFalse(menu.isMenuShowing());
        main.mMenuImageView.performClick();
        // With the menu open, Back only closes it and shows no exit toast.
        back();
        assertFalse(menu.isMenuShowing());
        assertNull(ShadowToast.getLatestToast());

        // The first Back on the bare screen warns with a toast instead of finishing.
        back();
        assertEquals(main.getString(R.string.earn_exit), ShadowToast.getTextOfLatestToast());
        Thread.sleep(2100); // the app times Back with the real clock
        // Past the 2.1 s wait, this Back counts as a first press again and only warns; the next
        // one, pressed at once, finishes.
        back();
        assertFalse(main.isFinishing());
        back();
        assertTrue(main.isFinishing());
    }

    @Test
    public void adByPaidFlagsAndInterval() {
        SharedPreferences ad = AppContext.getAppPref("adtimer");
        long now = System.currentTimeMillis();
        // A timer 3 minutes old leaves the ad undue, so resume leaves it unchanged; at 5 minutes
        // resume resets it to now or later, so the interval lies between the two.
        ad.edit().putLong("time", now - 3 * 60000).commit();
        ActivityController<MainFragmentActivity> c = Robolectric.buildActivity(MainFragmentActivity.class).setup();
        // Runs work that setup posted to the main looper before the pause and resume, which is
        // where the timer is checked.
        shadowOf(Looper.getMainLooper()).idle();
        c.pause().resume();
        assertEquals(now - 3 * 60000, ad.getLong("time", 0));
        ad.edit().putLong("time", now - 5 * 60000).commit();
        c.pause().resume();
        assertTrue(ad.getLong("time", 0) >= now);

        // Either flag on its own must suppress the ad: with the timer at 0, resume must leave it
        // at 0.
        for (String flag : new String[] {"watermark", "fullpkg"}) {
            AppTest.signIn("1001", "mina_park");
            AppContext.getAppPref("account").edit().putString(flag, "Y").commit();
            ad.edit().putLong("time", 0).commit();
            c = Robolectric.buildActivity(MainFragmentActivity.class).setup();
            shadowOf(Looper.getMainLooper()).idle();
            c.pause().resume();
            assertEquals(flag, 0, ad.getLong("time", 0));
            // Clearing the account keeps the flag set in this pass from hiding the next flag's
            // effect; signIn at the top of the loop restores the account.
            AppContext.getAppPref("account").edit().clear().commit();
        }
    }

    @Test
    public void youHeaderListsTopButtonAndTaps() {
        main = Robolectric.setupActivity(MainFragmentActivity.class);
        AbsListView list = (AbsListView) main.findViewById(R.id.my_listview);
        // The first page holds five items, and the following count in the header fills in
        // separately, so both are polled for.
        AppTest.until(() -> count(list) == 5 && text(R.id.my_profile_following_count).equals("3"));
        assertEquals("mina_park", text(R.id.my_profile_name));
        assertEquals("7", text(R.id.my_profile_post_count));
        assertEquals("3", text(R.id.my_profile_followers_count));

        main.findViewById(R.id.media_iv_01).performClick();
        Intent detail = next(DetailActivity.class);
        assertEquals("1040_1003", detail.getStringExtra("mediaid"));
        assertEquals("lucia_romero", detail.getStringExtra("name"));
        assertTrue(detail.getBooleanExtra("userhaslike", false));
        main.findViewById(R.id.my_profile_followers_layout).performClick();
        assertFalse(next(FollowListActivity.class).getBooleanExtra("isfollows", true));
        main.findViewById(R.id.my_profile_following_layout).performClick();
        Intent following = next(FollowListActivity.class);
        assertTrue(following.getBooleanExtra("isfollows", false));
        assertEquals("1001", following.getStringExtra("userid"));

        // Selecting row 4 draws the last row, which requests the next page and brings the total to
        // 9.
        list.setSelection(4);
        AppTest.until(() -> count(list) == 9 && list.getFirstVisiblePosition() > 0);
        main.findViewById(R.id.top_btn).performClick();
        AppTest.until(() -> list.getFirstVisiblePosition() == 0);

        // The right tab switches the same list view to another list of four items.
        main.findViewById(R.id.three_select_right_button).performClick();
        AppTest.until(() -> count(list) == 4);
        ((MainYouFragment) fragment(MainYouFragment.class)).onRefresh();
        assertEquals(1, count(list));
        AppTest.until(() -> count(list) == 4);
    }

    @Test
    public void feedAndLikedPageToTheEnd() throws InterruptedException {
        main = Robolectric.setupActivity(MainFragmentActivity.class);
        AbsListView list = (AbsListView) main.findViewById(R.id.my_listview);
        AppTest.until(() -> count(list) == 5);
        // Each poll scrolls to the end again, requesting pages until the feed stops growing at 11
        // items.
        AppTest.until(() -> scrollToEnd(list) == 11);
        main.findViewById(R.id.top_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.three_select_middle_button).performClick();
        AppTest.until(() -> count(list) == 5);
        // The middle tab's list pages the same way and ends at 8 items.
        AppTest.until(() -> scrollToEnd(list) == 8);

        ((MainYouFragment) fragment(MainYouFragment.class)).onRefresh();
        AppTest.until(() -> count(list) == 5);
        list.getAdapter().getView(4, null, list); // the last row drawn asks for the next page
        ((MainYouFragment) fragment(MainYouFragment.class)).onRefresh(); // before it answers
        AppTest.until(() -> count(list) >= 5);
        // Gives the stale page request time to answer; idling then runs whatever it posted.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, count(list)); // the first page alone
    }

    @Test
    public void popularGridUsersRefreshAndTaps() {
        main = Robolectric.setupActivity(MainFragmentActivity.class);
        main.findViewById(R.id.main_popular_button).performClick();
        View page = fragment(MainPopularFragment.class).getView();
        AbsListView grid = (AbsListView) page.findViewById(R.id.main_popular_gridview);
        // The grid fills with 24 items, and tapping the first opens its detail screen.
        AppTest.until(() -> count(grid) == 24);
        grid.performItemClick(null, 0, 0);
        assertEquals("1040_1003", next(DetailActivity.class).getStringExtra("mediaid"));

        page.findViewById(R.id.two_select_right_button).performClick();
        AbsListView users = (AbsListView) page.findViewById(R.id.main_popular_listview);
        // The right toggle swaps the grid for the users list within the same page.
        assertEquals(View.GONE, grid.getVisibility());
        assertEquals(View.VISIBLE, users.getVisibility());
        AppTest.until(() -> count(users) == 24);
        users.performItemClick(null, 2, 0);
        Intent user = next(SearchUsersActivity.class);
        assertEquals("mina_park", user.getStringExtra("profilename"));
        assertEquals("1001", user.getStringExtra("userid"));

        ((MainPopularFragment) fragment(MainPopularFragment.class)).onRefresh();
        // Refresh empties the users list at once, then reloads it to 24.
        assertEquals(0, count(users));
        AppTest.until(() -> count(users) == 24);
        page.findViewById(R.id.two_select_left_button).performClick();
        assertEquals(View.VISIBLE, grid.getVisibility());
        AppTest.until(() -> count(grid) == 24);

        // Pointing the service at a closed local port and initialising the context again makes the
        // next refresh fail.
        System.setProperty(RepostService.class.getName(), "http://127.0.0.1:1/api/"); // no network
        AppContext.init(main.getApplication());
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) page.findViewById(R.id.swipe_container);
        swipe.setRefreshing(true);
        ((MainPopularFragment) fragment(MainPopularFragment.class)).onRefresh();
        // Even on failure, the refresh indicator and the progress bar must both be cleared.
        AppTest.until(() -> !swipe.isRefreshing() && page.findViewById(R.id.main_popular_progressbar).getVisibility() == View.GONE);
    }

    @Test
    public void searchUsersAndHashtags() {
        main = Robolectric.setupActivity(MainFragmentActivity.class);
        main.findViewById(R.id.main_search_button).performClick();
        View page = fragment(MainSearchFragment.class).getView();
        EditText edit = (EditText) page.findViewById(R.id.main_search_editview);
        AbsListView list = (AbsListView) page.findViewById(R.id.main_search_listview);
        edit.setText("lucia");
        // The Enter key runs the search without a button tap.
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        AppTest.until(() -> count(list) == 1);
        list.performItemClick(null, 0, 0);
        Intent user = next(SearchUsersActivity.class);
        assertEquals("lucia_romero", user.getStringExtra("profilename"));
        assertEquals("1003", user.getStringExtra("userid"));

        // With text in the field, switching to the right tab searches hashtags.
        edit.setText("co");
        page.findViewById(R.id.two_select_right_button).performClick();
        AppTest.until(() -> count(list) == 1);
        edit.setText("sun");
        // The search button searches the tab that is selected, here hashtags.
        page.findViewById(R.id.main_search_button).performClick();
        AppTest.until(() -> count(list) == 1 && list.getChildCount() == 1
                && ((TextView) list.findViewById(R.id.common_hashtag_getview_name)).getText().toString().equals("#sunset"));
        list.performItemClick(null, 0, 0);
        assertEquals("sunset", next(SearchHashTagActivity.class).getStringExtra("hashtag"));

        edit.setText("");
        page.findViewById(R.id.two_select_left_button).performClick(); // back to the users found before
        // The username view marks the row as a user row, not a hashtag row.
        AppTest.until(() -> list.getChildCount() == 1 && list.findViewById(R.id.common_user_getview_username) != null);
    }

    @Test
    public void menuShareContactRateAndLogout() {
        main = Robolectric.setupActivity(MainFragmentActivity.class);
        main.findViewById(R.id.slidingmeneu_share_layout).performClick();
        // Share and contact start chooser intents; the wrapped intent inside is what gets checked.
        Intent share = next(null).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        main.findViewById(R.id.slidingmeneu_report_layout).performClick();
        Intent mail = next(null).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("help@support.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The mail body carries the app version line.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("App version : 1.0"));
        main.findViewById(R.id.slidingmeneu_rate_layout).performClick();
        assertEquals("market://details?id=com.dorvilix.repost", next(null).getDataString());
        // From here, starting an intent that nothing resolves throws; the second rate tap must
        // survive that without finishing the screen.
        shadowOf(main.getApplication()).checkActivities(true); // no store app
        main.findViewById(R.id.slidingmeneu_rate_layout).performClick();
        assertFalse(main.isFinishing());

        // Sets a cookie so the test can see whether logout clears it.
        CookieManager.getInstance().setCookie("http://repost-api.example", "s=1");
        main.findViewById(R.id.slidingmeneu_logout_layout).performClick();
        // The second button cancels: the dialog closes and the account and cookies stay.
        ShadowDialog.getLatestDialog().findViewById(R.id.default_button2).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("1001", AppContext.getAppPrefIdOfAccount());
        assertTrue(CookieManager.getInstance().hasCookies());
        main.findViewById(R.id.slidingmeneu_logout_layout).performClick();
        // The first button confirms: the account id and cookies are cleared, the login screen is
        // started and the main screen finishes.
        ShadowDialog.getLatestDialog().findViewById(R.id.default_button1).performClick();
        assertNull(AppContext.getAppPrefIdOfAccount());
        assertFalse(CookieManager.getInstance().hasCookies());
        next(LoginActivity.class);
        assertTrue(main.isFinishing());
    }

    private void back() {
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /**
     * For each of the three labels, expects the pressed colour on the lit one and the normal
     * colour on the others.
     */
    private void assertLit(int lit) {
        for (int id : new int[] {R.id.main_you_text, R.id.main_popular_text, R.id.main_search_text}) {
            int color = main.getResources().getColor(id == lit ? R.color.main_bottom_text_p : R.color.main_bottom_text_n);
            assertEquals(color, ((TextView) main.findViewById(id)).getCurrentTextColor());
        }
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static int count(AbsListView list) {
        // A null adapter counts as empty, so polls can run before the first load sets one.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    /** Scrolls to the last row, as the user does, which asks for the next page. */
    private static int scrollToEnd(AbsListView list) {
        // The count returned grows only after the requested page arrives, which is why callers
        // poll on it.
        list.setSelection(count(list) - 1);
        return count(list);
    }

    private Fragment fragment(Class<?> type) {
        // Returns the first attached fragment of the type, and fails the test if none is attached.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f;
            }
        }
        throw new AssertionError(type);
    }

    /** The next activity started, of the given class (null: any). */
    private Intent next(Class<?> type) {
        // Each call removes the intent from the queue; passing null skips the class check for
        // intents that are checked by action instead.
        Intent intent = shadowOf(main).getNextStartedActivity();
        if (type != null) {
            assertEquals(type.getName(), intent.getComponent().getClassName());
        }
        return intent;
    }
}
