/*
 * Shows one image or video post in a square, screen-wide area, optionally with author and
 * watermark overlays, and lets the user save it, share it to any app, or send it to the package
 * com.instagram.android. onCreate reads the post from Intent extras, sizes the views and wires
 * every control to onClick. onClick toggles the overlays and the caption flag, rotates the
 * overlays through four positions and starts exports. Images are exported at once by drawing the
 * image layout into a bitmap and writing a JPEG. Videos are downloaded by a FileUtils task whose
 * result comes back through onFileTaskComplete, where the isRepost and isShare flags decide
 * whether the file is sent or just saved. Removing the caption, author or watermark is gated by
 * isLocked on stored purchase flags, and InAppHelper and InAppDialog run the purchase flow.
 */
package com.dorvilix.repost.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.dorvilix.repost.R;
import com.dorvilix.repost.api.model.client.PurchaseConfig;
import com.dorvilix.repost.common.component.VerticalTextView;
import com.dorvilix.repost.common.component.VideoPlayerComponent;
import com.dorvilix.repost.common.component.dialog.DefaultDialogWithImage;
import com.dorvilix.repost.common.component.dialog.InAppDialog;
import com.dorvilix.repost.common.constants.Constants;
import com.dorvilix.repost.common.core.AppContext;
import com.dorvilix.repost.common.core.BaseApplication;
import com.dorvilix.repost.common.inapp.InAppHelper;
import com.dorvilix.repost.common.listener.FileListener;
import com.dorvilix.repost.common.listener.InAppListener;
import com.dorvilix.repost.common.utils.BLog;
import com.dorvilix.repost.common.utils.FileUtils;
import com.dorvilix.repost.common.utils.FontConfigurationManager;
import com.dorvilix.repost.common.utils.MediaScanningUtils;
import com.dorvilix.repost.common.utils.ToastUtils;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.makeramen.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * @see 게시물을 확인 및 재게시, 저장, 공유를 하는 기능
 */
public class RepostActivity extends SherlockActivity implements View.OnClickListener, FileListener, InAppListener {
    private final String TAG = RepostActivity.class.getSimpleName();

    /**
     * Static, so one list is shared by every instance of this activity rather than held per
     * screen.
     */
    public static List<PurchaseConfig> InAppPurchaseList = new ArrayList<PurchaseConfig>();
    /**
     * Built once in onCreate and used only to load the author's profile picture.
     */
    protected DisplayImageOptions options;
    protected ImageLoader imageLoader = ImageLoader.getInstance();

    private ImageView mMenuImageView; // 홈으로가기 버튼
    private TextView mTitleTextView; // 타이틀

    // Header Layout
    private RelativeLayout mRepostImageLayout; // 이미지 레이아웃
    /**
     * Shows either the video or the image, and onCreate sizes it to a square as wide as the
     * screen.
     */
    private VideoPlayerComponent mDisplayLayout; // 비디오가 보여지는 레이아웃
    private LinearLayout mRepostProfileLayout; // 작성자 프로파일 레이아웃
    private RoundedImageView mRepostProfileImage; // 작성자 이미지
    private VerticalTextView mRepostProfileName; // 작성자 이름
    private LinearLayout mRepostWatermarkLayout; // 워터마크 전체 레이아웃
    private ImageView mRepostWatermark; // Repost Logo
    private VerticalTextView mRepostWatermarkName; // Repost Name

    // Option Layout
    private TextView mRepostRemoveCaptionText; // 본문 제외 문구
    private ImageView mRepostRemoveCaption; // 본문 제외
    private TextView mRepostRemoveAuthorText; // 작성자 제외 문구
    private ImageView mRepostRotateAuthor; // 작성자 방향 전환
    private ImageView mRepostRemoveAuthor; // 작성자 숨김 제외
    private TextView mRepostRemoveWatermarkText; // 워터마크 제외 문구
    private ImageView mRepostRotateWatermark; // 워터마크 방향 전환
    private ImageView mRepostRemoveWatermark; // 워터마크 숨김 제외

    // Bottom Layout
    private LinearLayout mRepostRepostButton; // 재 업로드 버튼
    private LinearLayout mRepostSaveButton; // 저장 버튼
    private LinearLayout mRepostShareButton; // 공유 버튼

    /**
     * Most recent capture of mRepostImageLayout, taken by save, share or repost. Each capture
     * replaces the reference, and onDestroy recycles whichever bitmap is held last.
     */
    private Bitmap captureView;

    private Intent intent;
    
    /**
     * True sends the caption with a "#ByRepost " prefix, and false sends an empty EXTRA_TEXT. The
     * remove-caption controls toggle it, and their checked image marks false.
     */
    private boolean isCaption = true;

    // Intent Data
    private String mType = null; // 타입
    private String mVideoUrl = null; // 비디오 URL
    private String mImageId = null; // 글 ID
    private String mImagePath = null; // 이미지 URL
    private String mProfilePath = null; // 프로필 이미지 URL
    private String mName = null; // 작성자 닉네임
    private String mCaption = null; // 글 본문

    /**
     * Never reduced: each tap of the rotate control adds one, and the position used is this value
     * modulo 4. Starting from 0 (bottom), the first tap gives 1 % 4 = 1 and moves the author bar
     * to the left edge.
     */
    private int mProfileState = 0; // 작성자 방향 전환
    /**
     * Starts at 2, the top-right horizontal watermark. Taps step it to 3 (vertical, bottom right)
     * and then to 4 % 4 = 0 (horizontal, bottom right).
     */
    private int mWatermarkState = 2; // 로고 방향 전환

    /**
     * Guard against starting a second repost while one is under way. clickRepostEvent sets it; its
     * own failure paths clear it, and so do onFileTaskComplete on a null result and onResume.
     */
    private boolean isRepost = false;
    /**
     * Same guard for the share button, set in onClick and cleared in the same ways.
     */
    private boolean isShare = false;

    /**
     * Created in onCreate, initialised again in onResume after a finished purchase and disposed in
     * onDestroy. The lifecycle methods below all dereference it, so it must exist before onResume
     * runs.
     */
    private InAppHelper inAppHelper; // 인앱 결제
    /**
     * Replaced each time isLocked blocks an option, so onInAppComplete refreshes the dialog
     * created last.
     */
    private InAppDialog mInAppDialog; // 인앱 결제 다이얼로그

    /**
     * Clearing isRepost and isShare here re-enables the repost and share buttons when the user
     * returns from the chooser or the target app. A successful image send leaves its flag set
     * until then.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // 결제가 끝났으면 인벤토리를 다시 조회해 소비하고 구매 정보를 반영
        if (inAppHelper.isPurchaseComplete()) {
            // The helper is disposed and initialised again rather than reused. The completion flag
            // is then cleared so this refresh runs once per finished purchase.
            inAppHelper.dispose();
            inAppHelper.init();
            inAppHelper.setPurchaseComplete(false);
        }
        BLog.d(TAG, "onResume");
        isRepost = false;
        isShare = false;
    }
    
	@Override
	protected void onStart() {
		super.onStart();
		// Paired with onStop so analytics records when this screen starts and stops being visible.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

    @Override
    protected void onDestroy() {
        inAppHelper.dispose();
        // Requests the right-in/right-out animation pair for leaving this screen.
        overridePendingTransition(R.anim.activity_right_in, R.anim.activity_right_out);
        if (captureView != null) {
            // Frees the pixel memory of the last capture, and nulling the field keeps later code
            // from touching the recycled bitmap.
            captureView.recycle(); // Bitmap Recycle
            captureView = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The purchase helper sees every activity result first. Only when its handler returns
        // false does the result go to the default handling.
        if (!inAppHelper.getHelper().handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onInAppComplete(String resultCode) {
        // Reached through InAppListener. It asks the dialog from the most recent isLocked call to
        // refresh its adapter data.
        mInAppDialog.getAdapterDataSetChanged();
    }

    /**
     * @see 해당 항목도 전체 패키지도 구매하지 않았으면 인앱 결제 다이얼로그를 띄움
     */
    private boolean isLocked(String item) {
        // An option is unlocked when the account preferences hold "Y" under the option's own key
        // or under "fullpkg", and a missing key reads as "N". For example, item "author" with only
        // fullpkg set to "Y" returns false and no dialog appears.
        if (AppContext.getAppPref("account").getString(item, "N").equals("Y")
                || AppContext.getAppPref("account").getString("fullpkg", "N").equals("Y")) {
            return false;
        }
        // Otherwise a new purchase dialog is shown, and returning true tells the caller to skip
        // the toggle.
        mInAppDialog = new InAppDialog(this, inAppHelper);
        mInAppDialog.show();
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before anything else because onResume, onActivityResult and onDestroy all use
        // it.
        inAppHelper = new InAppHelper(this, this);
        overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);

        // ImageLoader 설정
        BitmapFactory.Options option = new BitmapFactory.Options();
        // Subsamples decoded bitmaps in each dimension. Together with RGB_565 (2 bytes per pixel
        // instead of 4), this keeps the profile picture's memory small.
        option.inSampleSize = 5;
        options = new DisplayImageOptions.Builder()
                .decodingOptions(option)
                .showImageOnLoading(R.drawable.image_nomal_loader)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // Intent로 넘어온 데이터 셋팅
        intent = getIntent();
        // Extras are read by key. "type" is required, since mType.equals runs later in onCreate
        // and in the click handlers. Any other absent key leaves its field null.
        if (intent != null) {
            mType = intent.getExtras().getString("type");
            mVideoUrl = intent.getExtras().getString("videourl");
            mImageId = intent.getExtras().getString("imageid");
            mImagePath = intent.getExtras().getString("imagepath");
            mProfilePath = intent.getExtras().getString("profilepath");
            mName = intent.getExtras().getString("name");
            mCaption = intent.getExtras().getString("caption");
        }

        // The layout must be set before the findViewById calls below.
        setContentView(R.layout.activity_repost);

		// Records a screen view for this activity on the application's tracker.
		Tracker t = ((BaseApplication) getApplication()).getTracker(BaseApplication.TrackerName.APP_TRACKER);
		t.setScreenName("RepostActivity");
		t.send(new HitBuilders.AppViewBuilder().build());
        
        // 액션바 커스텀 뷰 설정
        View v = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.actionbar_custom, null);
        // The custom action bar view gets the full width and the dimen height, so the back icon
        // and title fill the bar.
        v.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                (int) getResources().getDimension(R.dimen.actionbar_height)));

        mMenuImageView = (ImageView) v.findViewById(R.id.actionbar_menu);
        mTitleTextView = (TextView) v.findViewById(R.id.actionbar_title);
        mMenuImageView.setBackgroundResource(R.drawable.icon_back);
        mTitleTextView.setText(getResources().getString(R.string.repost));
        // The back icon routes through onClick, where the actionbar_menu id finishes the activity.
        mMenuImageView.setOnClickListener(this);

        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        // Replaces the standard action bar content with the custom view; DISPLAY_SHOW_CUSTOM is
        // what makes it visible.
        getSupportActionBar().setCustomView(v);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setHomeButtonEnabled(true);

        // Header
        mRepostImageLayout = (RelativeLayout) findViewById(R.id.repost_image_layout);
        mDisplayLayout = (VideoPlayerComponent) findViewById(R.id.repost_display_layout);
        mRepostProfileLayout = (LinearLayout) findViewById(R.id.repost_profile_layout);
        mRepostProfileImage = (RoundedImageView) findViewById(R.id.repost_profile_image);
        mRepostProfileName = (VerticalTextView) findViewById(R.id.repost_profile_name);
        mRepostWatermarkLayout = (LinearLayout) findViewById(R.id.repost_watermark_layout);
        mRepostWatermark = (ImageView) findViewById(R.id.repost_watermark);
        mRepostWatermarkName = (VerticalTextView) findViewById(R.id.repost_watermark_name);

        // Option
        mRepostRemoveCaptionText = (TextView) findViewById(R.id.repost_remove_caption_text);
        mRepostRemoveCaption = (ImageView) findViewById(R.id.repost_remove_caption);
        mRepostRemoveAuthorText = (TextView) findViewById(R.id.repost_remove_author_text);
        mRepostRotateAuthor = (ImageView) findViewById(R.id.repost_rotate_author);
        mRepostRemoveAuthor = (ImageView) findViewById(R.id.repost_remove_author);
        mRepostRemoveWatermarkText = (TextView) findViewById(R.id.repost_remove_watermark_text);
        mRepostRotateWatermark = (ImageView) findViewById(R.id.repost_rotate_watermark);
        mRepostRemoveWatermark = (ImageView) findViewById(R.id.repost_remove_watermark);

        // Bottom
        mRepostRepostButton = (LinearLayout) findViewById(R.id.repost_repost_button);
        mRepostSaveButton = (LinearLayout) findViewById(R.id.repost_save_button);
        mRepostShareButton = (LinearLayout) findViewById(R.id.repost_share_button);

        // 리스너 셋팅
        mDisplayLayout.setOnClickListener(this);
        mRepostRemoveCaptionText.setOnClickListener(this);
        mRepostRemoveCaption.setOnClickListener(this);
        mRepostRotateAuthor.setOnClickListener(this);
        mRepostRemoveAuthorText.setOnClickListener(this);
        mRepostRemoveAuthor.setOnClickListener(this);
        mRepostRotateWatermark.setOnClickListener(this);
        mRepostRemoveWatermarkText.setOnClickListener(this);
        mRepostRemoveWatermark.setOnClickListener(this);
        mRepostRepostButton.setOnClickListener(this);
        mRepostSaveButton.setOnClickListener(this);
        mRepostShareButton.setOnClickListener(this);

        // 해상도에 따른 동적 레이아웃 처리
        ViewGroup.LayoutParams params = mRepostImageLayout.getLayoutParams();
        // The capture layout and the media view are both made squares as wide as the screen. On a
        // 1080-pixel-wide screen each becomes 1080 x 1080, which sets the size of a captured JPEG.
        params.width = AppContext.getScreenWidth();
        params.height = AppContext.getScreenWidth();
        mRepostImageLayout.setLayoutParams(params);

        params = mDisplayLayout.getLayoutParams();
        params.width = AppContext.getScreenWidth();
        params.height = AppContext.getScreenWidth();
        mDisplayLayout.setLayoutParams(params);

        // Repost 레이아웃 방향 설정
        setRotateAuthor(mProfileState);
        setRotateWaterMark(mWatermarkState);

        // 비디오일때
        if (mType.equals("video")) {
            // Video posts hide both overlays. A video is exported from its URL rather than
            // captured, so overlays play no part in its file.
            mRepostProfileLayout.setVisibility(View.GONE);
            mRepostWatermarkLayout.setVisibility(View.GONE);
        }

        // 글 본문 OFF 버튼 Setting
        mRepostRemoveCaption.setEnabled(true);
        mRepostRemoveCaptionText.setEnabled(true);

        // Author and watermark controls are enabled only for images, since video hides those
        // overlays.
        if (!mType.equals("video")) { // 비디오가 아닐때
            mRepostRemoveAuthorText.setEnabled(true);
            mRepostRotateAuthor.setEnabled(true);
            mRepostRemoveAuthor.setEnabled(true);
            mRepostRemoveWatermarkText.setEnabled(true);
            mRepostRotateWatermark.setEnabled(true);
            mRepostRemoveWatermark.setEnabled(true);
        }

        // Option Button 선택 N 이미지
        mRepostRemoveCaption.setBackgroundResource(R.drawable.check_box_n);
        mRepostRemoveAuthor.setBackgroundResource(R.drawable.check_box_n);
        mRepostRemoveWatermark.setBackgroundResource(R.drawable.check_box_n);

        // 뷰에대한 값 셋팅
        mDisplayLayout.initValue(mType, mVideoUrl, mImagePath);
        imageLoader.displayImage(mProfilePath, mRepostProfileImage, options);
        mRepostProfileName.setText(mName);
        // 폰트 적용
        FontConfigurationManager.getCustomView(this, getWindow().getDecorView());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_menu:
                this.finish();
                break;

            case R.id.repost_display_layout: // 미디어를 클릭하면 동작
                // A tap on the media calls videoResume only while the video reports that it is
                // playing; otherwise the tap does nothing here.
                if (mDisplayLayout.getVideoView().isPlaying()) { // 비디오가 재생중일때
                    mDisplayLayout.videoResume();
                }
                break;
            case R.id.repost_remove_caption_text: // 본문 제외 이벤트
            case R.id.repost_remove_caption:
                // Only removing the caption is gated. With isCaption true, a locked item opens the
                // purchase dialog and the toggle is skipped, while turning the caption back on is
                // never blocked.
                if (isCaption && isLocked("caption")) break;
                if (isCaption) {
                    isCaption = false;
                    mRepostRemoveCaption.setBackgroundResource(R.drawable.check_box_p);
                } else {
                    isCaption = true;
                    mRepostRemoveCaption.setBackgroundResource(R.drawable.check_box_n);
                }
                break;
            case R.id.repost_rotate_author: // 작성자 방향 전환
                mProfileState++;
                // The position is the counter modulo 4. For example, after three taps
                // mProfileState is 3 and the author bar sits on the right edge.
                setRotateAuthor(mProfileState % 4);
                break;
            case R.id.repost_remove_author_text: // 작성자 제외
            case R.id.repost_remove_author:
                // isShown reflects the overlay's current state. As with the caption, only hiding
                // it needs the "author" purchase, and showing it again is free.
                if (mRepostProfileLayout.isShown() && isLocked("author")) break;
                // 레이아웃을 숨기기
                if (mRepostProfileLayout.isShown()) {
                    // A GONE overlay is not drawn, so it is absent from any image captured
                    // afterwards.
                    mRepostProfileLayout.setVisibility(View.GONE);
                    mRepostRemoveAuthor.setBackgroundResource(R.drawable.check_box_p);
                } else {
                    mRepostProfileLayout.setVisibility(View.VISIBLE);
                    mRepostRemoveAuthor.setBackgroundResource(R.drawable.check_box_n);
                }
                break;
            case R.id.repost_rotate_watermark: // 워터마크 방향 전환
                mWatermarkState++;
                // For example, the first tap takes mWatermarkState from 2 to 3, a vertical
                // watermark at the bottom right.
                setRotateWaterMark(mWatermarkState % 4);
                break;
            case R.id.repost_remove_watermark_text:
            case R.id.repost_remove_watermark:
                // Same rule for the watermark, checked against the "watermark" key.
                if (mRepostWatermarkLayout.isShown() && isLocked("watermark")) break;
                // 레이아웃을 숨기기
                if (mRepostWatermarkLayout.isShown()) {
                    mRepostWatermarkLayout.setVisibility(View.GONE);
                    mRepostRemoveWatermark.setBackgroundResource(R.drawable.check_box_p);
                } else {
                    mRepostWatermarkLayout.setVisibility(View.VISIBLE);
                    mRepostRemoveWatermark.setBackgroundResource(R.drawable.check_box_n);
                }
                break;

            case R.id.repost_repost_button: // 재 업로드 버튼
                // A new dialog is built on every tap, so isShowing reports false here and show
                // runs.
                final DefaultDialogWithImage defaultDialogWithImage =
                        new DefaultDialogWithImage(this,
                                getString(R.string.caption_dialog_title),
                                getString(R.string.caption_dialog_message),
                                getString(R.string.caption_dialog_impact),
                                R.drawable.dl_caption,
                                getString(R.string.caption_dialog_ok),
                                getString(R.string.caption_dialog_cancel));
                if (!defaultDialogWithImage.isShowing()) {
                    defaultDialogWithImage.show();
                }
                // The left button copies "#ByRepost " plus the caption (an empty string when there
                // is none) to the clipboard before reposting. With caption "hello", the clipboard
                // holds "#ByRepost hello".
                defaultDialogWithImage.getLeftButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        defaultDialogWithImage.dismiss();
                        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        clipboardManager.setText("#ByRepost " + (mCaption == null ? "" : mCaption));
                        clickRepostEvent();
                    }
                });
                // The right button reposts without touching the clipboard.
                defaultDialogWithImage.getRightButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        defaultDialogWithImage.dismiss();
                        clickRepostEvent();
                    }
                });
                break;

            case R.id.repost_save_button: // 저장 버튼
                // 동영상은 API 버전에 따라서 다른 API 사용
                if (mType.equals("video")) { // 보여지는 것이 비디오일떄
                    // Before Honeycomb, execute already runs tasks in parallel. From Honeycomb on,
                    // execute queues tasks one at a time, so the thread-pool executor is requested
                    // explicitly.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                        new FileUtils(this, Constants.SDCARD_PATH, mImageId + ".mp4", this).execute(mVideoUrl);
                    } else {
                        new FileUtils(this, Constants.SDCARD_PATH, mImageId + ".mp4", this).
                                executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mVideoUrl);
                    }
                } else {
                    // The capture draws what is on screen, so saving waits until the image has
                    // finished loading; until then only a toast is shown.
                    if (!mDisplayLayout.isImageLoading()) {
                        File folder = new File(Constants.SDCARD_PATH);
                        // Creates the target folder on first use. A failure is only logged, and
                        // the write below then ends in the catch.
                        if (!folder.exists()) {
                            if (folder.mkdirs()) {
                                BLog.d(TAG, "폴더 생성 완료");
                            } else {
                                BLog.d(TAG, "폴더 생성 실패");
                            }
                        }
                        // 이미지로 저장
                        mRepostImageLayout.invalidate();
                        mRepostImageLayout.buildDrawingCache();
                        captureView = mRepostImageLayout.getDrawingCache();
                        try {
                            String filePath = Constants.SDCARD_PATH + "/" + mImageId + ".jpg";
                            FileOutputStream fos = new FileOutputStream(filePath); // 파일 아웃풋 스트림
                            // Quality 100 keeps the JPEG as close to the captured pixels as the
                            // format allows.
                            captureView.compress(Bitmap.CompressFormat.JPEG, 100, fos); // 파일 아웃풋 스트림에 비트맵 압축 포맷 연결
                            fos.close();
                            // 미디어 스캐너 실행
                            new MediaScanningUtils(this, new File(filePath));
                        } catch (IOException e) {
                            e.printStackTrace();
                            ToastUtils.ToastShow(this, "Download Failed");
                            // break leaves the switch, so the success toast below is skipped.
                            break;
                        }
                        ToastUtils.ToastShow(this, "Download Success\n/examplesoft/repost/");
                    } else {
                        ToastUtils.ToastShow(this, R.string.repost_image_loading);
                    }
                }
                break;

            case R.id.repost_share_button: // 공유 버튼
                // isShare blocks repeated taps until a failure path or onResume clears it.
                if (!isShare) {
                    isShare = true;
                    if (mType.equals("video")) {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                            // A shared video is downloaded under the fixed name repost_temp.mp4,
                            // which onFileTaskComplete then attaches to a share chooser.
                            new FileUtils(this, Constants.SDCARD_PATH, "repost_temp.mp4", this).execute(mVideoUrl);
                        } else {
                            new FileUtils(this, Constants.SDCARD_PATH, "repost_temp.mp4", this).
                                    executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mVideoUrl);
                        }
                    } else if (mDisplayLayout.isImageLoading()) {
                        // as save and repost: the loading placeholder is not captured
                        isShare = false;
                        ToastUtils.ToastShow(this, R.string.repost_image_loading);
                    } else {
                        // 디렉토리가 없으면 생성
                        File folder = new File(Constants.SDCARD_PATH);
                        if (!folder.exists()) {
                            if (folder.mkdirs()) {
                                BLog.d(TAG, "폴더 생성 완료");
                            } else {
                                BLog.d(TAG, "폴더 생성 실패");
                            }
                        }
                        // The same temp name is reused for every image share and repost, so any
                        // earlier file is deleted first.
                        File image = new File(Constants.SDCARD_PATH + "repost_temp.jpg");
                        if (image.exists()) {
                            if (image.delete()) {
                                BLog.d(TAG, "이미지 삭제 완료");
                            } else {
                                BLog.d(TAG, "이미지 삭제 실패");
                            }
                        }

                        // Same drawing-cache capture as the save path, so hidden overlays stay out
                        // of the shared image.
                        mRepostImageLayout.invalidate();
                        mRepostImageLayout.buildDrawingCache();
                        captureView = mRepostImageLayout.getDrawingCache();
                        try {
                            FileOutputStream fos = new FileOutputStream(Constants.SDCARD_PATH + "repost_temp.jpg"); // 파일 아웃풋 스트림
                            captureView.compress(Bitmap.CompressFormat.JPEG, 100, fos); // 파일 아웃풋 스트림에 비트맵 압축 포맷 연결
                            fos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                            // Clears the guard so the user can try sharing again.
                            isShare = false;
                            ToastUtils.ToastShow(this, "Download Failed");
                            break;
                        }
                        createInstagramIntent(null, "image/*", Constants.SDCARD_PATH + "repost_temp.jpg", mCaption);
                    }
                }
                break;
            default:
                break;
        }
    }

    // 재 업로드 버튼
    private void clickRepostEvent() {
        // isRepost makes a second call a no-op while a repost is under way.
        if (!isRepost) {
            isRepost = true;
            // Instagram App 설치 유무 확인
            boolean isInstagramInstalled = false;
            // Checks every installed package for com.instagram.android. The loop keeps scanning
            // after a match, which does not change the result.
            List<ApplicationInfo> appInfo = getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
            for (int i = 0; i < appInfo.size(); i++) {
                if (appInfo.get(i).packageName.equals("com.instagram.android")) {
                    isInstagramInstalled = true;
                }
            }
            if (isInstagramInstalled) {
                // Nothing is downloaded or captured unless AppContext reports a connection.
                if (AppContext.isOnConnection()) {
                    if (mType.equals("video")) {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                            // For video only the download starts here. The send to the app happens
                            // in onFileTaskComplete once the file exists.
                            new FileUtils(this, Constants.SDCARD_PATH, "repost_temp.mp4", this).execute(mVideoUrl);
                        } else {
                            new FileUtils(this, Constants.SDCARD_PATH, "repost_temp.mp4", this).
                                    executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mVideoUrl);
                        }
                    } else {
                        if (!mDisplayLayout.isImageLoading()) {
                            File folder = new File(Constants.SDCARD_PATH);
                            if (!folder.exists()) {
                                if (folder.mkdirs()) {
                                    BLog.d(TAG, "폴더 생성 완료");
                                } else {
                                    BLog.d(TAG, "폴더 생성 실패");
                                }
                            }
                            // Same temp-file capture as the share path, but the result goes only
                            // to the named package.
                            File image = new File(Constants.SDCARD_PATH + "repost_temp.jpg");
                            if (image.exists()) {
                                if (image.delete()) {
                                    BLog.d(TAG, "이미지 삭제 완료");
                                } else {
                                    BLog.d(TAG, "이미지 삭제 실패");
                                }
                            }

                            mRepostImageLayout.invalidate();
                            mRepostImageLayout.buildDrawingCache();
                            captureView = mRepostImageLayout.getDrawingCache();
                            try {
                                FileOutputStream fos = new FileOutputStream(Constants.SDCARD_PATH + "repost_temp.jpg"); // 파일 아웃풋 스트림
                                captureView.compress(Bitmap.CompressFormat.JPEG, 100, fos); // 파일 아웃풋 스트림에 비트맵 압축 포맷 연결
                                fos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                                // Clears the guard so the repost can be retried.
                                isRepost = false;
                                ToastUtils.ToastShow(this, "Download Failed");
                                return;
                            }
                            // Setting the package limits the intent to that app.
                            createInstagramIntent("com.instagram.android", "image/*", Constants.SDCARD_PATH + "repost_temp.jpg", mCaption);
                        } else {
                            // An image that is still loading ends the attempt and frees the guard.
                            isRepost = false;
                            ToastUtils.ToastShow(this, R.string.repost_image_loading);
                        }
                    }
                }
            } else {
                // If the app is missing, the guard is cleared and the user is asked to install it.
                isRepost = false;
                ToastUtils.ToastShow(this, getResources().getString(R.string.detail_instagram_request_install));
            }
        }
    }

    @Override
    public void onFileTaskComplete(String result) {
        // The flags are checked in order, so isRepost wins over isShare. With neither flag set,
        // the finished download is treated as a plain save. In the repost branch only video gets a
        // follow-up here; the image repost is sent directly from clickRepostEvent. A failed
        // download hands back no path, and then nothing is saved or sent.
        if (result == null) {
            // Clearing both guards lets either button start again after a failed download.
            isRepost = false;
            isShare = false;
            ToastUtils.ToastShow(this, "Download Failed");
        } else if (isRepost) {
            if (mType.equals("video")) {
                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                // The intent is limited to that package but still passes through a chooser.
                share.setPackage("com.instagram.android");
                share.setType("video/*");

                // Reads the file that the repost download wrote under the temp name.
                File media = new File(Constants.SDCARD_PATH + "/repost_temp.mp4");
                Uri uri = Uri.fromFile(media);
                share.putExtra(Intent.EXTRA_STREAM, uri);
                // With the caption on, a null caption is stored back into the field as "", giving
                // the text "#ByRepost ". With it off, EXTRA_TEXT is empty.
                if (isCaption) {
                    if (mCaption == null) {
                        mCaption = "";
                    }
                    share.putExtra(Intent.EXTRA_TEXT, "#ByRepost " + mCaption);
                } else {
                    share.putExtra(Intent.EXTRA_TEXT, "");
                }
                startActivity(Intent.createChooser(share, "Share to")); // 핸드폰 선택 화면
            }
        } else if (isShare) {
            Intent share = new Intent(android.content.Intent.ACTION_SEND);
            share.setType("video/*");

            File media = new File(Constants.SDCARD_PATH + "/repost_temp.mp4");
            Uri uri = Uri.fromFile(media);
            share.putExtra(Intent.EXTRA_STREAM, uri);
            if (isCaption) {
                if (mCaption == null) {
                    mCaption = "";
                }
                share.putExtra(Intent.EXTRA_TEXT, "#ByRepost " + mCaption);
            } else {
                share.putExtra(Intent.EXTRA_TEXT, "");
            }
            startActivity(Intent.createChooser(share, "Share to")); // 핸드폰 선택 화면
        } else {
            // result is the path of the downloaded file.
            new MediaScanningUtils(this, new File(result));
            ToastUtils.ToastShow(this, "Download Success\n/examplesoft/repost/");
        }
    }

    // package Name 이 값이 NULL 일때는 특정 앱이 아니라 모든 앱을 보여준다.
    private void createInstagramIntent(String appPackage, String type, String mediaPath, String caption) {
        BLog.d(TAG, "caption : " + caption);
        // Create the new Intent using the 'Send' action.
        Intent share = new Intent(android.content.Intent.ACTION_SEND);

        if (appPackage != null) {
            share.setPackage(appPackage);
        }
        // Set the MIME type
        share.setType(type);

        // Create the URI from the media
        File media = new File(mediaPath);
        Uri uri = Uri.fromFile(media);

        // Add the URI to the Intent.
        share.putExtra(Intent.EXTRA_STREAM, uri);
        // With isCaption false the text is empty. Otherwise a null caption counts as "", so
        // caption "sunset" gives "#ByRepost sunset"; unlike onFileTaskComplete, the field is left
        // unchanged.
        share.putExtra(Intent.EXTRA_TEXT, isCaption ? "#ByRepost " + (caption == null ? "" : caption) : "");

        // Show the chooser.
        startActivity(Intent.createChooser(share, "Share to")); // 핸드폰 선택 화면
    }

    /**
     * @param state ( 0 : bottom, 1 : left, 2 : top, 3 : right)
     * @see 작성자를 회전시키고 재 배치함
     */
    private void setRotateAuthor(int state) {
        // Callers pass the counter already reduced modulo 4, so 0 to 3. Each case builds new
        // params pinned to one parent edge and picks a row or column layout.
        RelativeLayout.LayoutParams info_params = null;
        int orientation = 0;
        switch (state) {
            case 0: // 1번째
                // Bottom: full width, one bar height (repost_watermark_layout_height) tall,
                // children in a row.
                info_params = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        (int) getResources().getDimension(R.dimen.repost_watermark_layout_height));
                info_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                orientation = LinearLayout.HORIZONTAL;
                break;
            case 1: // 2번째
                // Left: a column one bar height wide that spans the full height of the image.
                info_params = new RelativeLayout.LayoutParams(
                        (int) getResources().getDimension(R.dimen.repost_watermark_layout_height),
                        ViewGroup.LayoutParams.MATCH_PARENT);
                info_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                orientation = LinearLayout.VERTICAL;
                break;
            case 2: // 3번째
                info_params = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        (int) getResources().getDimension(R.dimen.repost_watermark_layout_height));
                info_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                orientation = LinearLayout.HORIZONTAL;
                break;
            case 3: // 4번째
                info_params = new RelativeLayout.LayoutParams(
                        (int) getResources().getDimension(R.dimen.repost_watermark_layout_height),
                        ViewGroup.LayoutParams.MATCH_PARENT);
                info_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                orientation = LinearLayout.VERTICAL;
                break;
            default:
                break;
        }
        // 레이아웃을 새롭게 적용
        mRepostProfileLayout.setLayoutParams(info_params);
        // 가로 세로별 다시 재 배열
        rotateAuthorChange(orientation);
    }

    /**
     * @param state ( 0 : bottom right, 1 : bottom left, 2 : top right, 3 : bottom right vertical)
     * @see 워터마크 ( 저장소 ) 를 회전시키고 재 재배치함
     */
    private void setRotateWaterMark(int state) {
        // Unlike the author bar, the watermark wraps its length and is pinned to a corner by two
        // rules. For example, state 0 aligns it to both bottom and right.
        RelativeLayout.LayoutParams info_params = null;
        int orientation = 0;
        switch (state) {
            case 0: // 1번째
                info_params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        (int) getResources().getDimension(R.dimen.repost_watermark_layout_height));
                info_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                info_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                orientation = LinearLayout.HORIZONTAL;
                break;
            case 1: // 2번째
                // State 1 is a column one bar height wide in the bottom-left corner.
                info_params = new RelativeLayout.LayoutParams(
                        (int) getResources().getDimension(R.dimen.repost_watermark_layout_height),
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                info_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                info_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                orientation = LinearLayout.VERTICAL;
                break;
            case 2: // 3번째
                info_params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        (int) getResources().getDimension(R.dimen.repost_watermark_layout_height));
                info_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                info_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                orientation = LinearLayout.HORIZONTAL;
                break;
            case 3: // 4번째
                // State 3 uses the bottom-right corner like state 0 but stacks the logo and name
                // in a column.
                info_params = new RelativeLayout.LayoutParams(
                        (int) getResources().getDimension(R.dimen.repost_watermark_layout_height),
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                info_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                info_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                orientation = LinearLayout.VERTICAL;
                break;
            default:
                break;
        }
        // 레이아웃을 새롭게 적용
        mRepostWatermarkLayout.setLayoutParams(info_params);
        // 가로 세로별 다시 재 배열
        rotateWaterMarkChange(orientation);
    }

    /**
     * @param orientation ( 세로, 가로 여부 )
     * @see orientation 에 따른 작성자 재배열
     */
    private void rotateAuthorChange(int orientation) {
        // Re-applies the size its caller just set, then rearranges the children for the new
        // orientation. Each branch sets both topMargin and leftMargin on the picture, so a margin
        // left over from the other orientation is cleared.
        if (orientation == LinearLayout.HORIZONTAL) { // 가로 모드일때 설정
            // 가로 세로모드 재 설정
            mRepostProfileLayout.setOrientation(LinearLayout.HORIZONTAL);
            // 레이아웃을 새롭게 적용
            ViewGroup.LayoutParams layout_params = mRepostProfileLayout.getLayoutParams();
            layout_params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layout_params.height = (int) getResources().getDimension(R.dimen.repost_watermark_layout_height);
            mRepostProfileLayout.setLayoutParams(layout_params);
            // Image, VerticalText 새롭게 적용
            LinearLayout.LayoutParams image_params = (LinearLayout.LayoutParams) mRepostProfileImage.getLayoutParams();
            image_params.gravity = Gravity.CENTER_VERTICAL;
            image_params.topMargin = 0;
            image_params.leftMargin = (int) getResources().getDimension(R.dimen.repost_margin);
            mRepostProfileImage.setLayoutParams(image_params);
            // The name gets new params on every call, so no margin from the previous orientation
            // carries over.
            LinearLayout.LayoutParams origin_params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            origin_params.gravity = Gravity.CENTER_VERTICAL;
            origin_params.leftMargin = (int) getResources().getDimension(R.dimen.repost_margin);
            mRepostProfileName.setLayoutParams(origin_params);
            // Passes 0 degrees to the name view in the row layout; the column branch below passes
            // 90.
            mRepostProfileName.setDegrees(0);
        } else { // 세로 모드일때
            // 가로 세로모드 재 설정
            mRepostProfileLayout.setOrientation(LinearLayout.VERTICAL);
            // 레이아웃을 새롭게 적용
            ViewGroup.LayoutParams layout_params = mRepostProfileLayout.getLayoutParams();
            // Column layout: the bar height becomes the width, and the height spans the parent.
            layout_params.width = (int) getResources().getDimension(R.dimen.repost_watermark_layout_height);
            layout_params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            mRepostProfileLayout.setLayoutParams(layout_params);
            // Image, VerticalText 새롭게 적용
            LinearLayout.LayoutParams image_params = (LinearLayout.LayoutParams) mRepostProfileImage.getLayoutParams();
            image_params.gravity = Gravity.CENTER_HORIZONTAL;
            // Vertical spacing replaces horizontal spacing: topMargin is set and leftMargin is
            // zeroed.
            image_params.topMargin = (int) getResources().getDimension(R.dimen.repost_margin);
            image_params.leftMargin = 0;
            mRepostProfileImage.setLayoutParams(image_params);
            LinearLayout.LayoutParams origin_params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            origin_params.gravity = Gravity.CENTER_HORIZONTAL;
            origin_params.topMargin = (int) getResources().getDimension(R.dimen.repost_margin);
            mRepostProfileName.setLayoutParams(origin_params);
            mRepostProfileName.setDegrees(90);
        }
    }

    /**
     * @param orientation ( 세로, 가로 여부 )
     * @see orientation 에 따른 워터마크 재배열 (저장소)
     */
    private void rotateWaterMarkChange(int orientation) {
        // Same row/column switch for the watermark, except that the long side wraps its content
        // instead of filling the parent.
        if (orientation == LinearLayout.HORIZONTAL) { // 가로 모드일때 설정
            // 가로 세로모드 재 설정
            mRepostWatermarkLayout.setOrientation(LinearLayout.HORIZONTAL);
            // 레이아웃을 새롭게 적용
            ViewGroup.LayoutParams layout_params = mRepostWatermarkLayout.getLayoutParams();
            layout_params.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
            layout_params.height = (int) getResources().getDimension(R.dimen.repost_watermark_layout_height);
            mRepostWatermarkLayout.setLayoutParams(layout_params);
            // Image, VerticalText 새롭게 적용
            LinearLayout.LayoutParams image_params = (LinearLayout.LayoutParams) mRepostWatermark.getLayoutParams();
            // Only the logo's gravity changes; its margins are not touched here.
            image_params.gravity = Gravity.CENTER_VERTICAL;
            mRepostWatermark.setLayoutParams(image_params);
            LinearLayout.LayoutParams origin_params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            origin_params.gravity = Gravity.CENTER_VERTICAL;
            // In the row the name gets equal left and right margins, and in the column equal top
            // and bottom margins.
            origin_params.leftMargin = (int) getResources().getDimension(R.dimen.repost_margin);
            origin_params.rightMargin = (int) getResources().getDimension(R.dimen.repost_margin);
            mRepostWatermarkName.setLayoutParams(origin_params);
            mRepostWatermarkName.setDegrees(0);
        } else { // 세로 모드일때
            // 가로 세로모드 재 설정
            mRepostWatermarkLayout.setOrientation(LinearLayout.VERTICAL);
            // 레이아웃을 새롭게 적용
            ViewGroup.LayoutParams layout_params = mRepostWatermarkLayout.getLayoutParams();
            // Column layout: the bar height becomes the width, and the height wraps the logo and
            // name.
            layout_params.width = (int) getResources().getDimension(R.dimen.repost_watermark_layout_height);
            layout_params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            mRepostWatermarkLayout.setLayoutParams(layout_params);
            // Image, VerticalText 새롭게 적용
            LinearLayout.LayoutParams image_params = (LinearLayout.LayoutParams) mRepostWatermark.getLayoutParams();
            image_params.gravity = Gravity.CENTER_HORIZONTAL;
            mRepostWatermark.setLayoutParams(image_params);
            LinearLayout.LayoutParams origin_params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            origin_params.gravity = Gravity.CENTER_HORIZONTAL;
            origin_params.topMargin = (int) getResources().getDimension(R.dimen.repost_margin);
            origin_params.bottomMargin = (int) getResources().getDimension(R.dimen.repost_margin);
            mRepostWatermarkName.setLayoutParams(origin_params);
            // Passes 90 degrees to the name view, as the author column does.
            mRepostWatermarkName.setDegrees(90);
        }
    }
}
