/*
 * Exercises RepostActivity end to end under Robolectric, against the server HostRunner starts for
 * each test. The tests cover copying and sending the caption, rotating and hiding the overlays,
 * saving an image frame as JPEG, and downloading and sharing a video. Each test starts from
 * repost(), which opens DetailActivity and replays the intent its repost button starts. setUp
 * signs in and marks the full package as owned before any activity is built. Sends are read
 * through chosen(), which consumes the next started activity, so each send is checked once and in
 * order.
 */
package com.dorvilix.repost.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dorvilix.repost.AppTest;
import com.dorvilix.repost.R;
import com.dorvilix.repost.common.component.VideoPlayerComponent;
import com.dorvilix.repost.common.component.dialog.DefaultDialogWithImage;
import com.dorvilix.repost.common.constants.Constants;
import com.dorvilix.repost.common.core.AppContext;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import standin.host.Host;
import standin.host.HostRunner;

@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RepostActivityTest {

    @Before
    public void setUp() {
        AppTest.signIn("1005", "ola_nilsen");
        // Stores the full-package flag before any activity exists, so the remove toggles used
        // below act at once. RepostInAppTest shows this account toggling all three options without
        // the store. commit() writes synchronously, so the value is in place before the test goes
        // on.
        AppContext.getAppPref("account").edit().putString("fullpkg", "Y").commit();
    }

    /** Opens RepostActivity the way DetailActivity's Repost button does. */
    static RepostActivity repost(String id) {
        // Drives the real DetailActivity and its repost button instead of building the intent
        // here, so the extras are whatever DetailActivity sends. getNextStartedActivity consumes
        // that intent.
        DetailActivity detail = DetailActivityTest.open(id);
        detail.findViewById(R.id.detail_btn_repost).performClick();
        return Robolectric.buildActivity(RepostActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
    }

    /** The intent a chooser started by the activity offers. */
    private static Intent chosen(RepostActivity a) {
        // Takes and consumes the next started activity and fails unless it is ACTION_CHOOSER; it
        // then returns the wrapped EXTRA_INTENT. A second call with no new send gets null and
        // throws on getAction.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /**
     * Describes a bar's placement by the parent-alignment rules that are set, always in the order
     * top, bottom, left, right, each followed by a space. It then adds | for a vertical
     * LinearLayout or - for a horizontal one. Example: ALIGN_PARENT_BOTTOM and ALIGN_PARENT_RIGHT
     * with vertical orientation give "bottom right |". The view must be a LinearLayout with
     * RelativeLayout.LayoutParams, or the casts throw.
     */
    private static String place(View bar) {
        // getRules is indexed by the RelativeLayout verb constants and holds a non-zero entry for
        // each verb that is set.
        int[] r = ((RelativeLayout.LayoutParams) bar.getLayoutParams()).getRules();
        return (r[RelativeLayout.ALIGN_PARENT_TOP] != 0 ? "top " : "") + (r[RelativeLayout.ALIGN_PARENT_BOTTOM] != 0 ? "bottom " : "")
                + (r[RelativeLayout.ALIGN_PARENT_LEFT] != 0 ? "left " : "") + (r[RelativeLayout.ALIGN_PARENT_RIGHT] != 0 ? "right " : "")
                + (((LinearLayout) bar).getOrientation() == LinearLayout.VERTICAL ? "|" : "-");
    }

    /**
     * Repost copies "#ByRepost " plus the caption and goes only to the Instagram package once it
     * is installed. Share goes to any app, and sends empty text after the caption is removed.
     */
    @Test
    public void repostCopiesCaptionAndSendsToInstagramOnly() {
        RepostActivity a = repost("1040_1003");
        // Every text sent below is this caption with the "#ByRepost " prefix.
        String caption = "Morning light on the harbour #daily #travel @mina_park";
        a.findViewById(R.id.repost_repost_button).performClick();
        ((DefaultDialogWithImage) ShadowDialog.getLatestDialog()).getLeftButton().performClick();
        // The left dialog button was pressed with no Instagram package installed: the clipboard
        // still gets the prefixed caption, but only the install-request toast follows and no
        // activity starts.
        ClipboardManager clip = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("#ByRepost " + caption, clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(a.getString(R.string.detail_instagram_request_install), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());

        Host.installInstagram();
        // Waits until the display has finished loading, since
        // saveWaitsForTheImageThenWritesTheFrameAsJpeg shows that save and share do nothing but
        // toast while it loads.
        AppTest.until(() -> !((VideoPlayerComponent) a.findViewById(R.id.repost_display_layout)).isImageLoading());
        a.findViewById(R.id.repost_repost_button).performClick();
        ((DefaultDialogWithImage) ShadowDialog.getLatestDialog()).getRightButton().performClick();
        // The right dialog button sends a chooser whose intent is pinned to com.instagram.android
        // and carries repost_temp.jpg under SDCARD_PATH plus the prefixed caption.
        Intent sent = chosen(a);
        assertEquals("com.instagram.android", sent.getPackage());
        assertEquals(Uri.fromFile(new File(Constants.SDCARD_PATH + "repost_temp.jpg")), sent.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("#ByRepost " + caption, sent.getStringExtra(Intent.EXTRA_TEXT));

        // Removing the caption works without the store because setUp marked the full package as
        // owned.
        a.findViewById(R.id.repost_remove_caption).performClick();
        a.findViewById(R.id.repost_share_button).performClick();
        Intent shared = chosen(a);
        // Share, unlike repost, sets no target package. With the caption removed the text is
        // empty, not null and not a bare prefix, and the temp JPEG still exists after the send.
        assertNull(shared.getPackage());
        assertEquals("", shared.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(new File(Constants.SDCARD_PATH + "repost_temp.jpg").isFile());
    }

    /**
     * Steps both overlays through their rotate buttons, where four taps return to the start. Also
     * checks that the watermark text turns with its bar and that the remove toggles hide and show
     * the overlays.
     */
    @Test
    public void overlaysRotateHideAndTurnTheirText() {
        RepostActivity a = repost("1040_1003");
        View author = a.findViewById(R.id.repost_profile_layout), mark = a.findViewById(R.id.repost_watermark_layout);
        // The author bar goes round the edges, switching between horizontal and vertical at each
        // side. The loop taps after every check, so the five taps end one past a full cycle, at
        // left.
        for (String p : new String[] {"bottom -", "left |", "top -", "right |", "bottom -"}) {
            assertEquals(p, place(author));
            a.findViewById(R.id.repost_rotate_author).performClick();
        }
        // The watermark moves through corners instead, flipping orientation on each tap and
        // returning to top right after four taps.
        for (String p : new String[] {"top right -", "bottom right |", "bottom right -", "bottom left |", "top right -"}) {
            assertEquals(p, place(mark));
            a.findViewById(R.id.repost_rotate_watermark).performClick();
        }
        View name = a.findViewById(R.id.repost_watermark_name); // now bottom right, upright
        // measure(0, 0) passes UNSPECIFIED specs, so the measured size is the text view's own
        // preferred size. Taller than wide means the text runs along the vertical bar.
        name.measure(0, 0);
        assertTrue(name.getMeasuredHeight() > name.getMeasuredWidth());
        // One more tap gives bottom right horizontal, and the same text is then wider than tall.
        a.findViewById(R.id.repost_rotate_watermark).performClick();
        name.measure(0, 0);
        assertTrue(name.getMeasuredHeight() < name.getMeasuredWidth());

        // With the full package owned, both remove options act at once and hide their overlays.
        a.findViewById(R.id.repost_remove_author).performClick();
        a.findViewById(R.id.repost_remove_watermark_text).performClick();
        assertEquals(View.GONE, author.getVisibility());
        assertEquals(View.GONE, mark.getVisibility());
        // Tapping the author option's text view flips the same setting back, so the bar shows
        // again.
        a.findViewById(R.id.repost_remove_author_text).performClick();
        assertEquals(View.VISIBLE, author.getVisibility());
    }

    /**
     * Save and share must wait for the image, and a blocked folder gives the failure toast. A
     * later save writes a JPEG the size of the frame view and hands its path to the media scanner.
     */
    @Test
    public void saveWaitsForTheImageThenWritesTheFrameAsJpeg() throws Exception {
        // Pausing the shared ImageLoader before the activity exists keeps the display in its
        // loading state until resume() below.
        ImageLoader.getInstance().pause();
        RepostActivity a = repost("1040_1003");
        // java.io.File drops a doubled separator, so this names the same file whether or not
        // SDCARD_PATH ends with a slash.
        File saved = new File(Constants.SDCARD_PATH + "/1040_1003.jpg");
        a.findViewById(R.id.repost_save_button).performClick();
        assertEquals(a.getString(R.string.repost_image_loading), ShadowToast.getTextOfLatestToast());
        assertFalse(saved.exists());
        // Clears the toast record, so the next check sees share's own loading toast rather than
        // the one left by save.
        ShadowToast.reset();
        a.findViewById(R.id.repost_share_button).performClick();
        assertEquals(a.getString(R.string.repost_image_loading), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());

        ImageLoader.getInstance().resume();
        AppTest.until(() -> !((VideoPlayerComponent) a.findViewById(R.id.repost_display_layout)).isImageLoading());
        // mkdirs makes sure listFiles has a directory to list and does not return null. The files
        // are deleted first because folder.delete() only removes an empty directory.
        File folder = new File(Constants.SDCARD_PATH);
        folder.mkdirs();
        for (File f : folder.listFiles()) {
            f.delete();
        }
        assertTrue(folder.delete() && folder.createNewFile()); // a file where the folder should be: nothing can be written
        a.findViewById(R.id.repost_save_button).performClick();
        // Writing fails because the path is now a plain file, and the activity reports it with the
        // literal "Download Failed" toast.
        assertEquals("Download Failed", ShadowToast.getTextOfLatestToast());
        // Once the blocking file is gone the save succeeds, so the save path itself creates the
        // folder again.
        assertTrue(folder.delete());
        a.findViewById(R.id.repost_save_button).performClick();
        // The decoded JPEG must have exactly the frame view's laid-out width and height.
        byte[] bytes = Files.readAllBytes(saved.toPath());
        Bitmap jpeg = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        View frame = a.findViewById(R.id.repost_image_layout);
        assertEquals(frame.getWidth(), jpeg.getWidth());
        assertEquals(frame.getHeight(), jpeg.getHeight());
        // ShadowMediaScannerConnection records every scanned path, so this checks that the saved
        // file was passed to the scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getAbsolutePath()));
    }

    /**
     * On a video post, save downloads and scans the file, and share downloads to repost_temp.mp4
     * and sends it with the prefixed caption. A broken video URL gives the failure toast.
     */
    @Test
    public void videoSaveDownloadsThenShareSendsTheDownload() {
        RepostActivity a = repost("1039_1002");
        // stubs/data/video.mp4 is read relative to the working directory, and downloads are
        // checked only by their length against it.
        File video = new File("stubs/data/video.mp4"), saved = new File(Constants.SDCARD_PATH + "/1039_1002.mp4");
        a.findViewById(R.id.repost_save_button).performClick();
        // The download runs asynchronously, so the test polls until the scanner has the saved path
        // instead of checking right after the tap.
        AppTest.until(() -> ShadowMediaScannerConnection.getSavedPaths().contains(saved.getAbsolutePath()));
        assertEquals(video.length(), saved.length());

        a.findViewById(R.id.repost_share_button).performClick();
        // peekNextStartedActivity does not consume the intent, so chosen() can still take it once
        // it appears.
        AppTest.until(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent shared = chosen(a);
        File temp = new File(Constants.SDCARD_PATH + "/repost_temp.mp4");
        assertEquals(Uri.fromFile(temp), shared.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(video.length(), temp.length());
        assertEquals("#ByRepost Quick clip from the market #food #daily", shared.getStringExtra(Intent.EXTRA_TEXT));

        DetailActivity detail = DetailActivityTest.open("1039_1002"); // its video is gone from the server
        detail.findViewById(R.id.detail_btn_repost).performClick();
        Intent in = shadowOf(detail).getNextStartedActivity();
        // Reuses DetailActivity's own intent so every other extra is real, and changes only the
        // videourl extra by appending ".gone".
        in.putExtra("videourl", in.getStringExtra("videourl") + ".gone");
        RepostActivity gone = Robolectric.buildActivity(RepostActivity.class, in).setup().get();
        gone.findViewById(R.id.repost_save_button).performClick();
        // The failure is reported asynchronously too, hence the poll for the toast.
        AppTest.until(() -> "Download Failed".equals(ShadowToast.getTextOfLatestToast()));
    }
}
