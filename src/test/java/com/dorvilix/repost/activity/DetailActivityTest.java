/*
 * Robolectric tests of the media detail screen against the backend reached through RepostService.
 * Each test signs in as user 1001, fetches a media item through the same RepostService call the
 * app uses, and opens DetailActivity with extras built from it, then checks text, caption links,
 * the intents started by clicks, video play and stop, and likes that must reach the server. Server
 * answers arrive on the main looper, so AppTest.until drives it until the awaited state appears.
 */
package com.dorvilix.repost.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dorvilix.repost.AppTest;
import com.dorvilix.repost.R;
import com.dorvilix.repost.api.model.client.MediaDetailInfo;
import com.dorvilix.repost.api.model.insta.users.feed.MediaFeedData;
import com.dorvilix.repost.common.component.VideoPlayerComponent;
import com.dorvilix.repost.common.core.AppContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import standin.host.Host;
import standin.host.HostRunner;

@RunWith(HostRunner.class)
public class DetailActivityTest {

    @Before
    public void setUp() {
        // Every test acts as this account; its token is the one the media fetch and the screen
        // send to the server.
        AppTest.signIn("1001", "mina_park");
    }

    /** The stand-in's media item, as the lists get it. */
    static MediaFeedData media(String id) {
        MediaFeedData[] m = new MediaFeedData[1];
        // The callback fills a one-slot array because the anonymous class can only capture
        // effectively final locals; a failure is rethrown from the callback instead of leaving the
        // slot empty.
        AppContext.getRepostService().getMedia(id, AppContext.getAppPrefTokenOfAccount(), new Callback<MediaDetailInfo>() {
            @Override
            public void success(MediaDetailInfo info, Response response) {
                m[0] = info.getMediaFeedData();
            }

            @Override
            public void failure(RetrofitError error) {
                throw error;
            }
        });
        AppTest.until(() -> m[0] != null);
        return m[0];
    }

    /** Opens DetailActivity with the extras a thumbnail of the You page puts (MainYouFragment). */
    static DetailActivity open(String id) {
        MediaFeedData m = media(id);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class);
        intent.putExtra("type", m.getType());
        intent.putExtra("mediaid", m.getId());
        intent.putExtra("userid", m.getUser().getId());
        intent.putExtra("profilepath", m.getUser().getProfilePictureUrl());
        // Only video items carry videourl, taken from the low-resolution video.
        if ("video".equals(m.getType())) {
            intent.putExtra("videourl", m.getVideos().getLowResolution().getUrl());
        }
        intent.putExtra("imageurl", m.getImages().getStandardResolution().getImageUrl());
        intent.putExtra("name", m.getUser().getUserName());
        intent.putExtra("userhaslike", m.isUserHasLiked());
        intent.putExtra("likes", m.getLikes().getCount());
        intent.putExtra("time", m.getCreatedTime());
        intent.putExtra("link", m.getLink());
        intent.putExtra("caption", m.getCaption().getText());
        // setup() runs create, start and resume, so the screen is shown before the test looks at
        // it.
        return Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
    }

    private static String text(DetailActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A finger's tap on the middle of the view, given to the window as the screen gives it. */
    private static void tap(DetailActivity a, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The tap lands at the view's centre in window coordinates, e.g. a view at (0,100) sized
        // 720 by 400 gets (360,300).
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        a.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        a.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Idling the looper lets handlers posted by the touch, such as a click, run before the
        // test checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String next(DetailActivity a) {
        Intent next = shadowOf(a).getNextStartedActivity();
        // Resolved through the package manager because caption links start implicit intents with a
        // custom scheme and no component.
        return a.getPackageManager().resolveActivity(next, 0).activityInfo.name;
    }

    @Test
    public void showsPostLinksCaptionAndOpensAuthorInstagramAndRepost() {
        DetailActivity a = open("1040_1003");
        assertEquals("lucia_romero", text(a, R.id.detail_profile_name));
        assertEquals("4 likes", text(a, R.id.detail_like_count));
        assertEquals("3min", text(a, R.id.detail_time));
        // Waits until the display has finished loading the image before the caption and buttons
        // are used.
        AppTest.until(() -> !((VideoPlayerComponent) a.findViewById(R.id.detail_display_layout)).isImageLoading());

        TextView caption = (TextView) a.findViewById(R.id.detail_contents);
        URLSpan[] links = ((Spanned) caption.getText()).getSpans(0, caption.length(), URLSpan.class);
        // Three links are found; the checks use the first, a hashtag, and the third, a mention,
        // whose targets resolve to the two search screens.
        assertEquals(3, links.length);
        assertEquals("bprepost://search_hashtag?hashtag=#daily", links[0].getURL());
        assertEquals("bprepost://search_user?profilename=@mina_park", links[2].getURL());
        links[0].onClick(caption);
        assertEquals(SearchHashTagActivity.class.getName(), next(a));
        links[2].onClick(caption);
        assertEquals(SearchUsersActivity.class.getName(), next(a));

        a.findViewById(R.id.detail_profile_name).performClick();
        Intent author = shadowOf(a).getNextStartedActivity();
        assertEquals(SearchUsersActivity.class.getName(), author.getComponent().getClassName());
        assertEquals("1003", author.getStringExtra("userid"));

        a.findViewById(R.id.detail_insta_move_layout).performClick();
        assertEquals(a.getString(R.string.detail_instagram_request_install), ShadowToast.getTextOfLatestToast());
        // Without Instagram installed the click only shows a toast and starts nothing; after
        // Host.installInstagram the same click opens the post in the Instagram package.
        assertNull(shadowOf(a).getNextStartedActivity());
        Host.installInstagram();
        a.findViewById(R.id.detail_insta_move_layout).performClick();
        Intent insta = shadowOf(a).getNextStartedActivity();
        assertEquals("com.instagram.android", insta.getPackage());
        assertTrue(insta.getDataString().endsWith("/p/1040_1003/"));

        a.findViewById(R.id.detail_btn_repost).performClick();
        Intent repost = shadowOf(a).getNextStartedActivity();
        assertEquals(RepostActivity.class.getName(), repost.getComponent().getClassName());
        assertEquals("1040_1003", repost.getStringExtra("imageid"));
        // The repost screen gets the media id and the path of an image file ending in .jpg.
        assertTrue(repost.getStringExtra("imagepath").endsWith(".jpg"));
    }

    @Test
    public void videoShowsPlayWhenReadyPlaysAndStops() {
        DetailActivity a = open("1039_1002");
        VideoPlayerComponent display = (VideoPlayerComponent) a.findViewById(R.id.detail_display_layout);
        View play = display.findViewById(R.id.video_play_button), thumbnail = display.findViewById(R.id.video_thumbnail);
        // Calling the player's prepared listener directly marks the video ready, which is what
        // shows the play button.
        shadowOf(display.getVideoView()).getOnPreparedListener().onPrepared(null); // the player has the video
        assertEquals(View.VISIBLE, play.getVisibility());
        play.performClick();
        assertTrue(display.getVideoView().isPlaying());
        assertEquals(View.GONE, thumbnail.getVisibility());
        // A tap on the playing video stops it and brings the thumbnail back.
        tap(a, display.getVideoView());
        assertFalse(display.getVideoView().isPlaying());
        assertEquals(View.VISIBLE, thumbnail.getVisibility());
    }

    @Test
    public void likeThenUnlikeOnTheServer() {
        DetailActivity a = open("1037_1004");
        View like = a.findViewById(R.id.detail_like);
        // The count moves from 1 to 2 and the filled heart shows at once, before the server has
        // answered.
        like.performClick();
        assertEquals("2 likes", text(a, R.id.detail_like_count));
        assertEquals(R.drawable.icon_like_p, shadowOf(like.getBackground()).getCreatedFromResId());
        like.performClick(); // the call is still out: ignored
        assertEquals("2 likes", text(a, R.id.detail_like_count));
        // Polls the server's copy of the item, refetched on each check, until the like is stored,
        // then checks its count.
        AppTest.until(() -> media("1037_1004").isUserHasLiked());
        assertEquals(2, media("1037_1004").getLikes().getCount());

        // Clicking the count, not the heart, also toggles the like, here back to unliked with 1.
        a.findViewById(R.id.detail_like_count).performClick();
        assertEquals("1 likes", text(a, R.id.detail_like_count));
        assertEquals(R.drawable.icon_like_n, shadowOf(like.getBackground()).getCreatedFromResId());
        AppTest.until(() -> !media("1037_1004").isUserHasLiked());
        assertEquals(1, media("1037_1004").getLikes().getCount());
    }
}
