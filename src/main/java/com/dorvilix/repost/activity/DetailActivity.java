package com.dorvilix.repost.activity;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.dorvilix.repost.R;
import com.dorvilix.repost.api.constants.ResultConstants;
import com.dorvilix.repost.api.model.client.Common;
import com.dorvilix.repost.common.component.VideoPlayerComponent;
import com.dorvilix.repost.common.constants.Constants;
import com.dorvilix.repost.common.core.AppContext;
import com.dorvilix.repost.common.core.BaseApplication;
import com.dorvilix.repost.common.listener.FileListener;
import com.dorvilix.repost.common.utils.BLog;
import com.dorvilix.repost.common.utils.FontConfigurationManager;
import com.dorvilix.repost.common.utils.TimeUtils;
import com.dorvilix.repost.common.utils.ToastUtils;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.makeramen.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class DetailActivity extends SherlockActivity implements View.OnClickListener, FileListener {

    private final String TAG = DetailActivity.class.getSimpleName();

    private ImageView mMenuImageView;

    private TextView mTitleTextView;

    private VideoPlayerComponent mDisplayLayout;

    private RoundedImageView mProfileImage;

    private TextView mProfileName;

    private LinearLayout mMoveInstaLayout;

    private ImageView mMoveInstaButton;

    private LinearLayout mRepostButton;

    private ImageView mLikeButton;

    private TextView mLikeCountTextView;

    private TextView mTimerTextView;

    private TextView mContentTextView;

    private Intent intent;

    /**
     * Holds "video" or any other value, which the screen treats as a photo; it comes from the
     * "type" extra.
     */
    private String mType;

    /**
     * Sent as the media id to both like calls, and passed as "imageid" to RepostActivity.
     */
    private String mMediaId;

    private String mUserId;

    private String mVideoUrl;

    private String mImageUrl;

    private String mName;

    /**
     * Whether the current account has liked this post; it changes only after the server confirms a
     * like or unlike.
     */
    private boolean mUserHasLike;

    private String mProfilePath;

    /**
     * The like count on screen; it changes before a like call is made and is reversed in that
     * call's failure path.
     */
    private int mLikes;

    /**
     * Post time as a decimal string of Unix seconds, parsed in initProfile.
     */
    private String mTime;

    private String mCaption;

    /**
     * URL handed to the Instagram app by the move-to-Instagram views.
     */
    private String mLink;

    protected DisplayImageOptions options;

    protected ImageLoader imageLoader = ImageLoader.getInstance();

    // set filter for pattern
    private Pattern tagMatcher = Pattern.compile("[#]+[\\w]+\\b");

    // set filter for pattern
    private Pattern userMatcher = Pattern.compile("[@]+[\\w]+\\b");

    /**
     * True while a like or unlike request is in flight; taps on the like views are ignored until
     * success or failure clears it.
     */
    private boolean isLikeConnect = false;

    // Google Analytics
    @Override
    protected void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    protected void onDestroy() {
        // Requests the right-in/right-out animation pair on teardown, while onCreate uses the left
        // pair when opening.
        overridePendingTransition(R.anim.activity_right_in, R.anim.activity_right_out);
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);

        BitmapFactory.Options option = new BitmapFactory.Options();
        // The decoder rounds a sample size down to a power of two, so 5 acts as 4: a
        // 1000-pixel-wide avatar decodes at 250 pixels.
        option.inSampleSize = 5;
        // These options serve only the avatar in initProfile; images are cached on disk, scaled
        // exactly and decoded as RGB_565 at 2 bytes per pixel instead of 4.
        options = new DisplayImageOptions.Builder() //
                .decodingOptions(option)
                .showImageOnLoading(R.drawable.image_nomal_loader)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        intent = getIntent();

        // A missing key leaves its String field null, mUserHasLike false and mLikes 0.
        if (intent != null) {
            mType = intent.getExtras().getString("type");
            mMediaId = intent.getExtras().getString("mediaid");
            mUserId = intent.getExtras().getString("userid");
            mProfilePath = intent.getExtras().getString("profilepath");
            mVideoUrl = intent.getExtras().getString("videourl");
            mImageUrl = intent.getExtras().getString("imageurl");
            mName = intent.getExtras().getString("name");
            mUserHasLike = intent.getExtras().getBoolean("userhaslike");
            mLikes = intent.getExtras().getInt("likes");
            mTime = intent.getExtras().getString("time");
            mLink = intent.getExtras().getString("link");
            mCaption = intent.getExtras().getString("caption");
        }

        setContentView(R.layout.activity_detail);

        // Get tracker.
        Tracker t = ((BaseApplication) getApplication()).getTracker(
                BaseApplication.TrackerName.APP_TRACKER);
        // Set screen name.
        t.setScreenName("DetailActivity");
        // Send a screen view.
        t.send(new HitBuilders.AppViewBuilder().build());

        LayoutInflater mInflater = (LayoutInflater)
                getSystemService(LAYOUT_INFLATER_SERVICE);

        // The view is inflated with no parent, so its layout params are set by hand to full width
        // and the actionbar_height dimension.
        View v = mInflater.inflate(R.layout.actionbar_custom, null);
        v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) getResources().getDimension(R.dimen.actionbar_height)));

        mMenuImageView = (ImageView) v.findViewById(R.id.actionbar_menu);
        mTitleTextView = (TextView) v.findViewById(R.id.actionbar_title);

        mMenuImageView.setBackgroundResource(R.drawable.icon_back);
        // Any type other than "video", including null, gets the photo title; calling equals on the
        // literal needs no null check.
        if ("video".equals(mType)) {
            mTitleTextView.setText(getResources().getString(R.string.detail_type_video));
        } else {
            mTitleTextView.setText(getResources().getString(R.string.detail_type_photo));
        }

        mMenuImageView.setOnClickListener(this);

        // The custom view replaces the standard title and home icon, and its icon_back image is
        // handled as actionbar_menu in onClick.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setCustomView(v);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setHomeButtonEnabled(true);

        mDisplayLayout = (VideoPlayerComponent) findViewById(R.id.detail_display_layout);

        mProfileImage = (RoundedImageView) findViewById(R.id.detail_profile_image);
        mProfileName = (TextView) findViewById(R.id.detail_profile_name);
        mMoveInstaLayout = (LinearLayout) findViewById(R.id.detail_insta_move_layout);
        mMoveInstaButton = (ImageView) findViewById(R.id.detail_insta_move);
        mRepostButton = (LinearLayout) findViewById(R.id.detail_btn_repost);
        mLikeButton = (ImageView) findViewById(R.id.detail_like);
        mLikeCountTextView = (TextView) findViewById(R.id.detail_like_count);
        mTimerTextView = (TextView) findViewById(R.id.detail_time);
        mContentTextView = (TextView) findViewById(R.id.detail_contents);

        mProfileImage.setOnClickListener(this);
        mProfileName.setOnClickListener(this);
        mMoveInstaLayout.setOnClickListener(this);
        mRepostButton.setOnClickListener(this);
        mLikeButton.setOnClickListener(this);
        mLikeCountTextView.setOnClickListener(this);
        mDisplayLayout.setOnClickListener(this);

        // Makes the media area a square whose side is the screen width, e.g. 1080 x 1080 on a
        // screen 1080 pixels wide.
        ViewGroup.LayoutParams params = mDisplayLayout.getLayoutParams();
        params.width = AppContext.getScreenWidth();
        params.height = AppContext.getScreenWidth();
        mDisplayLayout.setLayoutParams(params);

        // The first like icon comes from the extra; after that, only the like handlers in onClick
        // change it.
        if (mUserHasLike) {
            mLikeButton.setBackgroundResource(R.drawable.icon_like_p);
        } else {
            mLikeButton.setBackgroundResource(R.drawable.icon_like_n);
        }

        initProfile(mProfilePath, mName, mLikes, mTime, mCaption);

        // The component receives the type and both URLs and chooses for itself what to show.
        mDisplayLayout.initValue(mType, mVideoUrl, mImageUrl);

        // Called once every view exists, with the window's decor view as the root.
        FontConfigurationManager.getCustomView(this, getWindow().getDecorView());

        Linkify.addLinks(mContentTextView, tagMatcher, "bprepost://search_hashtag?hashtag=");
        Linkify.addLinks(mContentTextView, userMatcher, "bprepost://search_user?profilename=");

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.actionbar_menu:
                finish();
                break;

            case R.id.detail_display_layout:
                // A tap calls videoResume only when the video view reports that it is playing;
                // otherwise the tap does nothing here.
                if (mDisplayLayout.getVideoView().isPlaying()) {
                    mDisplayLayout.videoResume();
                }
                break;

            case R.id.detail_profile_image:
            case R.id.detail_profile_name:
                // Avatar and name taps share this path and open the user search with the poster's
                // name, avatar path and user id.
                Intent intent = new Intent(this, SearchUsersActivity.class);
                intent.putExtra("profilename", mName);
                intent.putExtra("profileimage", mProfilePath);
                intent.putExtra("userid", mUserId);
                startActivity(intent);
                break;

            case R.id.detail_insta_move_layout:
            case R.id.detail_insta_move:

                boolean isInstagramInstalled = false;

                // Scans every installed package for com.instagram.android; once found, the flag
                // stays true, and the loop runs to the end either way.
                List<ApplicationInfo> appInfo =
                        getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);

                for (int i = 0; i < appInfo.size(); i++) {
                    if (appInfo.get(i).packageName.equals("com.instagram.android")) {
                        isInstagramInstalled = true;
                    }
                }

                if (isInstagramInstalled) {
                    // If the app is installed but there is no connection, nothing happens and no
                    // message is shown.
                    if (AppContext.isOnConnection()) {
                        // setPackage limits the VIEW intent to the Instagram app, so mLink opens
                        // there rather than in any other handler.
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse(mLink)).setPackage("com.instagram.android"));
                    }
                } else {
                    ToastUtils.ToastShow(DetailActivity.this,
                            getResources().getString(R.string.detail_instagram_request_install));
                }
                break;

            case R.id.detail_btn_repost:

                // The repost screen gets the media id under "imageid" and the image URL under
                // "imagepath", keys that differ from the ones this screen reads.
                Intent intent2 = new Intent(this, RepostActivity.class);
                intent2.putExtra("type", mType);
                intent2.putExtra("videourl", mVideoUrl);
                intent2.putExtra("imageid", mMediaId);
                intent2.putExtra("imagepath", mImageUrl);
                intent2.putExtra("profilepath", mProfilePath);
                intent2.putExtra("name", mName);
                intent2.putExtra("caption", mCaption);
                startActivity(intent2);

                break;

            case R.id.detail_like:
            case R.id.detail_like_count:
                // Taps that arrive while a request is pending are dropped, so the count and icon
                // cannot change twice before a reply.
                if (!isLikeConnect) {
                    isLikeConnect = true;
                    if (mUserHasLike) {
                        // For an unlike, the icon and count change first, e.g. 12 likes shows 11
                        // at once, and the failure path adds the one back to make 12.
                        mLikeButton.setBackgroundResource(R.drawable.icon_like_n);
                        mLikes = mLikes - 1;
                        mLikeCountTextView.setText(mLikes + " likes");

                        AppContext.getRepostService()
                                .setLikesDeleteMedia(mMediaId, AppContext.getAppPrefTokenOfAccount(),
                                new Callback<Common>() {
                            @Override
                            public void success(Common common, Response response) {
                                isLikeConnect = false;
                                BLog.d(TAG, "common : " + common);
                                // Only result code "0000" flips mUserHasLike; any other code or a
                                // failure keeps the previous state and puts the icon and count back.
                                if (ResultConstants.RESULT_CODE_SUCCESS.equals(common.getResultCode())) {
                                    mUserHasLike = false;
                                } else {
                                    // Passes null to failure to reuse its rollback; failure never
                                    // reads its argument.
                                    failure(null);
                                }
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                isLikeConnect = false;
                                mLikeButton.setBackgroundResource(R.drawable.icon_like_p);
                                mLikes = mLikes + 1;
                                mLikeCountTextView.setText(mLikes + " likes");
                            }
                        });
                    } else {
                        // A like follows the same pattern in the other direction: 12 becomes 13 at
                        // once, and failure returns it to 12.
                        mLikeButton.setBackgroundResource(R.drawable.icon_like_p);
                        mLikes = mLikes + 1;
                        mLikeCountTextView.setText(mLikes + " likes");

                        AppContext.getRepostService()
                                .setLikesMedia(mMediaId,
                                AppContext.getAppPrefTokenOfAccount(), new Callback<Common>() {
                            @Override
                            public void success(Common common, Response response) {
                                isLikeConnect = false;
                                if (ResultConstants.RESULT_CODE_SUCCESS.equals(common.getResultCode())) {
                                    mUserHasLike = true;
                                } else {
                                    failure(null);
                                }
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                isLikeConnect = false;
                                mLikeButton.setBackgroundResource(R.drawable.icon_like_n);
                                mLikes = mLikes - 1;
                                mLikeCountTextView.setText(mLikes + " likes");
                            }
                        });
                    }
                }
                break;

            default:
                break;
        }
    }

    // file task complete
    @Override
    public void onFileTaskComplete(String result) {

        // Shares the video file repost_temp.mp4 under Constants.SDCARD_PATH with the Instagram
        // app, with the caption as text; the result argument is not read.
        Intent share = new Intent(android.content.Intent.ACTION_SEND);
        share.setPackage("com.instagram.android");
        share.setType("video/*");

        File media = new File(Constants.SDCARD_PATH + "/repost_temp.mp4");
        Uri uri = Uri.fromFile(media);
        share.putExtra(Intent.EXTRA_STREAM, uri);
        share.putExtra(android.content.Intent.EXTRA_TEXT, mCaption);

        startActivity(Intent.createChooser(share, "Share to"));

        // The activity finishes right after the chooser starts, so closing the chooser returns to
        // the screen before this one.
        finish();
    }

    private void initProfile(String profile, String name, int likecount, String time, String content) {

        // The avatar loads asynchronously through the shared ImageLoader with the options built in
        // onCreate.
        imageLoader.displayImage(profile, mProfileImage, options);
        mProfileName.setText(name);
        mLikeCountTextView.setText(likecount + " likes");
        // time holds seconds and is multiplied by 1000 for Date's milliseconds, e.g. "1400000000"
        // becomes 1400000000000 ms; null or non-numeric text makes parseLong throw.
        mTimerTextView.setText(TimeUtils.printDifference(
                new Date(Long.parseLong(time) * 1000),
                new Date(System.currentTimeMillis())));
        mContentTextView.setText(content);
    }
}
