/*
 * Opens the profile, hashtag and follow-list screens directly, through intents or bprepost deep
 * links, for a signed-in account. Each test waits for the asynchronous loads, then checks header
 * counts, paging to the end, refresh restarting from the first page, follow state kept across
 * instances, and the screens that taps start. The helpers build and fully set up an activity, read
 * view and action-bar text, scroll a list to its end and tap a row. The last test writes an
 * enlarged copy of the server data, starts its own server on it and points the service at it,
 * stopping the server in a finally block.
 */
package com.dorvilix.repost.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.AbsListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.dorvilix.repost.AppTest;
import com.dorvilix.repost.R;
import com.dorvilix.repost.common.api.biz.DirectInstagramService;
import com.dorvilix.repost.common.api.biz.RepostService;
import com.dorvilix.repost.common.core.AppContext;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

import standin.host.HostRunner;
import standin.server.StandInServer;

/** A user's profile, a hashtag's media, follow lists. */
@RunWith(HostRunner.class)
public class ProfileScreensTest {

    @Before
    public void setUp() {
        AppTest.signIn("1001", "mina_park");
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup runs the activity through create, start and resume, so its first load begins
        // before this returns.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static Intent profile(String name, String id) {
        return new Intent(RuntimeEnvironment.getApplication(), SearchUsersActivity.class)
                .putExtra("profilename", name).putExtra("profileimage", "").putExtra("userid", id);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String title(SherlockActivity a) {
        // The title lives in the action bar's custom view, not in the activity title.
        return ((TextView) a.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_title)).getText().toString();
    }

    /** Scrolls the list to its last row, which the list draws on the next layout. */
    private static void scrollToEnd(AbsListView list) {
        list.setSelection(list.getAdapter().getCount() - 1);
        // The always-true condition only lets whatever AppTest.until does for pending work run
        // once before returning.
        AppTest.until(() -> true);
    }

    /** Opens the cell or row the user taps; returns the screen it starts. */
    private static Intent tap(Activity a, AbsListView list, int position) {
        // getChildAt indexes visible children, so it matches the position only while the first
        // visible row is 0; callers scroll to the top before tapping.
        list.performItemClick(list.getChildAt(position), position, 0);
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void profileFromLinkShowsCountsAndPagesMedia() {
        SearchUsersActivity a = open(SearchUsersActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("bprepost://search_user?profilename=@lucia_romero")));
        AbsListView grid = (AbsListView) a.findViewById(R.id.search_user_gridview);
        AppTest.until(() -> grid.getAdapter() != null && text(a, R.id.search_user_follow).equals("Following")
                && !text(a, R.id.search_user_following_count).isEmpty());
        assertEquals("lucia_romero", title(a));
        // Joining the three counts into one string shows all of them if any one is wrong.
        assertEquals("14 4 4", text(a, R.id.search_user_post_count) + " " + text(a, R.id.search_user_followers_count)
                + " " + text(a, R.id.search_user_following_count));
        a.onRefresh(); // as the SwipeRefreshLayout calls it: from the first page again, not after the cursor
        AppTest.until(() -> grid.getAdapter().getCount() == 12);
        scrollToEnd(grid);
        // The first page holds 12 items; reaching the end loads the last 2, for 14.
        AppTest.until(() -> grid.getAdapter().getCount() == 14);

        a.findViewById(R.id.search_user_following_count).performClick();
        Intent list = shadowOf(a).getNextStartedActivity();
        assertEquals(FollowListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("1003 true", list.getStringExtra("userid") + " " + list.getBooleanExtra("isfollows", false));
        // Scrolls back so that child 0 is item 0 before the tap.
        grid.setSelection(0);
        AppTest.until(() -> true);
        Intent detail = tap(a, grid, 0);
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1040_1003", detail.getStringExtra("mediaid"));
    }

    @Test
    public void followThenUnfollowAndUnknownName() {
        SearchUsersActivity a = open(SearchUsersActivity.class, profile("ola_nilsen", "1005"));
        AppTest.until(() -> text(a, R.id.search_user_follow).equals("Follow"));
        a.findViewById(R.id.search_user_follow_layout).performClick();
        AppTest.until(() -> text(a, R.id.search_user_follow).equals("Following"));
        // A new instance loads the follow state from the server, so it shows the change made by
        // the earlier one.
        SearchUsersActivity again = open(SearchUsersActivity.class, profile("ola_nilsen", "1005"));
        AppTest.until(() -> text(again, R.id.search_user_follow).equals("Following"));
        again.findViewById(R.id.search_user_follow_layout).performClick();
        AppTest.until(() -> text(again, R.id.search_user_follow).equals("Follow"));
        SearchUsersActivity third = open(SearchUsersActivity.class, profile("ola_nilsen", "1005"));
        // The progress bar must also be hidden once the state has loaded.
        AppTest.until(() -> text(third, R.id.search_user_follow).equals("Follow")
                && third.findViewById(R.id.search_user_follow_progressbar).getVisibility() == View.GONE);

        SearchUsersActivity unknown = open(SearchUsersActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("bprepost://search_user?profilename=@nobody_here")));
        // A name that resolves to no user makes the screen finish itself.
        AppTest.until(unknown::isFinishing);
    }

    @Test
    public void hashtagShowsItsMediaAndTopButtonScrollsUp() {
        SearchHashTagActivity a = open(SearchHashTagActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchHashTagActivity.class).putExtra("hashtag", "travel"));
        assertEquals("#travel", title(a));
        AbsListView grid = (AbsListView) a.findViewById(R.id.search_hashtag_gridview);
        AppTest.until(() -> grid.getAdapter().getCount() == 15); // the last cell drawn asks for page 2
        scrollToEnd(grid);
        a.findViewById(R.id.top_btn).performClick();
        AppTest.until(() -> true);
        // The top button brings the grid back to its first item.
        assertEquals(0, grid.getFirstVisiblePosition());
        Intent detail = tap(a, grid, 0);
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertTrue(detail.getStringExtra("caption").contains("#travel"));

        // Any later request to that service goes to a closed port, so this refresh fails.
        System.setProperty(DirectInstagramService.class.getName(), "http://127.0.0.1:1"); // no network
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) a.findViewById(R.id.swipe_container);
        swipe.setRefreshing(true);
        a.onRefresh();
        AppTest.until(() -> !swipe.isRefreshing());
        // The failed refresh must clear both the swipe indicator and the progress bar.
        assertEquals(View.GONE, a.findViewById(R.id.search_users_progressbar).getVisibility());
    }

    @Test
    public void hashtagLinkPagesToItsEndAndRefreshStartsFromNewest() {
        SearchHashTagActivity a = open(SearchHashTagActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("bprepost://search_hashtag?hashtag=#daily")));
        AbsListView grid = (AbsListView) a.findViewById(R.id.search_hashtag_gridview);
        View loading = a.findViewById(R.id.loading_layout);
        AppTest.until(() -> grid.getAdapter().getCount() > 0);
        // Records the first item before paging, to compare with after the refresh.
        String newest = tap(a, grid, 0).getStringExtra("mediaid");
        AppTest.until(() -> grid.getAdapter().getCount() == 24 && loading.getVisibility() == View.GONE); // the last cell drawn asks for page 2
        a.onRefresh(); // the cursor is set here: the reload must not go on after it
        AppTest.until(() -> grid.getAdapter().getCount() >= 12 && loading.getVisibility() == View.GONE);
        // The first item is again the newest one, so the reload began from the top rather than
        // from the saved cursor.
        assertEquals(newest, tap(a, grid, 0).getStringExtra("mediaid"));
        // Three more ends, each awaited until loading hides, must end at exactly 30 items, with no
        // page lost or repeated after the refresh.
        for (int i = 0; i < 3; i++) {
            scrollToEnd(grid);
            AppTest.until(() -> loading.getVisibility() == View.GONE);
        }
        assertEquals(30, grid.getAdapter().getCount());
    }

    @Test
    public void followListsAndRefresh() {
        Intent in = new Intent(RuntimeEnvironment.getApplication(), FollowListActivity.class)
                .putExtra("isfollows", true).putExtra("userid", "1001");
        FollowListActivity a = open(FollowListActivity.class, in);
        AbsListView list = (AbsListView) a.findViewById(R.id.follow_listview);
        // Three rows must be drawn, not only counted.
        AppTest.until(() -> list.getAdapter() != null && list.getChildCount() == 3);
        assertEquals("Following", title(a));
        a.onRefresh();
        // Refresh replaces the three rows instead of appending to them.
        AppTest.until(() -> list.getAdapter().getCount() == 3 && list.getChildCount() == 3);
        Intent user = tap(a, list, 1);
        assertEquals(SearchUsersActivity.class.getName(), user.getComponent().getClassName());
        assertEquals("1003 lucia_romero", user.getStringExtra("userid") + " " + user.getStringExtra("profilename"));

        // putExtra changes the same intent, so this opens the followers list for the same user.
        FollowListActivity followers = open(FollowListActivity.class, in.putExtra("isfollows", false));
        AbsListView rows = (AbsListView) followers.findViewById(R.id.follow_listview);
        AppTest.until(() -> rows.getAdapter() != null && rows.getChildCount() == 3);
        assertEquals("Followers", title(followers));

        ConnectivityManager network = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(null); // offline: a pull stops at once
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) a.findViewById(R.id.swipe_container);
        swipe.setRefreshing(true);
        a.onRefresh();
        // Offline, the refresh indicator is cleared at once, inside the call.
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void followersLongerThanAPageShowEachOnceAndRefreshStartsOver() throws IOException {
        // 61 more followers of mina_park: 64, a page of 50 and one of 14
        JsonObject data = JsonParser.parseString(Files.readString(Path.of("stubs/data/server.json"))).getAsJsonObject();
        JsonArray users = data.getAsJsonArray("users");
        for (int i = 1; i <= 61; i++) {
            // Each new follower is a deep copy of the second user with its own id, name and token,
            // following only the signed-in account.
            JsonObject fan = users.get(1).getAsJsonObject().deepCopy();
            fan.addProperty("id", "" + (2000 + i));
            fan.addProperty("username", "fan_" + i);
            fan.addProperty("instagram_access_token", (2000 + i) + ".fan");
            fan.add("follows", JsonParser.parseString("[\"1001\"]"));
            users.add(fan);
        }
        // The enlarged data goes to a separate file, so the shared data file is left as it is.
        Path file = Files.writeString(Path.of("target/followers.json"), data.toString());
        // Port 0 lets the system pick a free port, which url() then reports.
        StandInServer server = StandInServer.start(0, file.toString());
        System.setProperty(RepostService.class.getName(), server.url() + "/api/");
        // The context is initialised again after the property is set, so that the app uses this
        // server.
        AppContext.init(RuntimeEnvironment.getApplication());
        try {
            FollowListActivity a = open(FollowListActivity.class, new Intent(RuntimeEnvironment.getApplication(), FollowListActivity.class)
                    .putExtra("isfollows", false).putExtra("userid", "1001"));
            AbsListView list = (AbsListView) a.findViewById(R.id.follow_listview);
            // The first page stops at 50 followers.
            AppTest.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 50);
            a.onRefresh();
            // Refresh reloads the same first page of 50 instead of adding to it.
            AppTest.until(() -> list.getAdapter().getCount() == 50);
            scrollToEnd(list);
            // The second page adds the remaining 14.
            AppTest.until(() -> list.getAdapter().getCount() == 64);
            Set<String> names = new HashSet<>();
            // Rows are built straight from the adapter by position; 64 distinct names mean no
            // follower appears twice across the pages.
            for (int i = 0; i < 64; i++) {
                names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.common_user_getview_username)).getText().toString());
            }
            assertEquals(64, names.size());
            scrollToEnd(list);
            // Reaching the end after the last page loads nothing more.
            assertEquals(64, list.getAdapter().getCount());
        } finally {
            // Stopped even when an assertion fails, so the server does not outlive the test.
            server.stop();
        }
    }
}
