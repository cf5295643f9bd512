/*
 * Builds the profile header for the signed-in account: a picture, a name, post, follower and
 * following counts, plus a three-way tab bar. The class extends View, but init inflates a separate
 * layout into mView that is never added to this view; the owner takes it through getmView and
 * places it itself. Construction fills the name and picture from stored preferences, marks the
 * left tab selected and starts loadInfo, whose callback later writes the three counts. Getters
 * hand out the tabs and count rows so the owner can attach listeners and restyle the tabs.
 */
package com.dorvilix.repost.common.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvilix.repost.R;
import com.dorvilix.repost.api.constants.ResultConstants;
import com.dorvilix.repost.api.model.client.UserDetailInfo;
import com.dorvilix.repost.common.core.AppContext;
import com.dorvilix.repost.common.utils.BLog;
import com.dorvilix.repost.common.utils.FontConfigurationManager;
import com.dorvilix.repost.fragment.MainYouFragment;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MyProfileComponent extends View {
    public static final String TAG = MyProfileComponent.class.getSimpleName();

    private Context context;
    private View mView;

    private ImageView mMyProfileImage;
    private TextView mMyProfileName;
    private LinearLayout mMyProfilePostLayout;
    private TextView mMyProfilePostCount;
    private LinearLayout mMyProfileFollowersLayout;
    private TextView mMyProfileFollowersCount;
    private LinearLayout mMyProfileFollowingLayout;
    private TextView mMyProfileFollowingCount;

    private LinearLayout mThreeSelectLayout;
    private TextView mThreeSelectLeft;
    private TextView mThreeSelectMiddle;
    private TextView mThreeSelectRight;

    /**
     * Tracks the current tab; init sets FEED and every later change comes only through
     * setSelectedMy.
     */
    private MainYouFragment.My selectedMy;
    protected DisplayImageOptions options;
    /**
     * Shared singleton loader; its global configuration has to be set before displayImage runs.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();

    public MyProfileComponent(Context context) {
        super(context);

        this.context = context;

        // All three constructors funnel into init; attrs and defStyle are passed along, but init
        // does not read them.
        init(null, 0);
    }

    public MyProfileComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(attrs, 0);
    }

    public MyProfileComponent(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init(attrs, defStyle);
    }

    public MainYouFragment.My getSelectedMy() {
        return selectedMy;
    }

    /**
     * 현재 선택된 메뉴 셋팅
     * @param selectedMy
     */
    public void setSelectedMy(MainYouFragment.My selectedMy) {
        this.selectedMy = selectedMy;
    }

    private void init(AttributeSet attrs, int defStyle) {
        // Inflated without a parent, so nothing appears on screen until a caller adds getmView to
        // a layout.
        mView = View.inflate(context, R.layout.main_you_listview_first_item, null);

        BitmapFactory.Options option = new BitmapFactory.Options();
        option.inSampleSize = 5;

        // Images decode as RGB_565, two bytes per pixel against four for ARGB_8888, and disk
        // caching lets a repeated profile picture URL skip the download.
        options = new DisplayImageOptions.Builder()
                .decodingOptions(option)
                .showImageOnLoading(R.drawable.image_nomal_loader)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        mMyProfileImage = (ImageView) mView.findViewById(R.id.my_profile_image);
        mMyProfileName = (TextView) mView.findViewById(R.id.my_profile_name);
        mMyProfilePostLayout = (LinearLayout) mView.findViewById(R.id.my_profile_post_layout);
        mMyProfilePostCount = (TextView) mView.findViewById(R.id.my_profile_post_count);
        mMyProfileFollowersLayout = (LinearLayout) mView.findViewById(R.id.my_profile_followers_layout);
        mMyProfileFollowersCount = (TextView) mView.findViewById(R.id.my_profile_followers_count);
        mMyProfileFollowingLayout = (LinearLayout) mView.findViewById(R.id.my_profile_following_layout);
        mMyProfileFollowingCount = (TextView) mView.findViewById(R.id.my_profile_following_count);

        mThreeSelectLayout = (LinearLayout) mView.findViewById(R.id.three_select_background);
        mThreeSelectLeft = (TextView) mView.findViewById(R.id.three_select_left_button);
        mThreeSelectMiddle = (TextView) mView.findViewById(R.id.three_select_middle_button);
        mThreeSelectRight = (TextView) mView.findViewById(R.id.three_select_right_button);

        // Runs after every lookup above, because it writes into those views and starts the network
        // call.
        invalidateTextPaintAndMeasurements();

        FontConfigurationManager.getCustomView(context, mView);
    }

    /**
     * Resets the header to its start state: FEED selected, the left tab background, the first
     * label colored with select_text_p and the other two with select_text_n, then refreshes the
     * counts.
     */
    private void invalidateTextPaintAndMeasurements() {
        setSelectedMy(MainYouFragment.My.FEED);
        mMyProfileName.setText(AppContext.getAppPrefNameOfAccount());

        // The picture URL and name come from stored account preferences, so they appear without
        // waiting for the network.
        imageLoader.displayImage(AppContext.getAppPrefProfileOfAccount(), mMyProfileImage, options);
        mThreeSelectLayout.setBackgroundResource(R.drawable.three_select_menu_left);

        mThreeSelectLeft.setText(getResources().getString(R.string.main_my_menu_feed));
        mThreeSelectLeft.setTextColor(getResources().getColor(R.color.select_text_p));
        mThreeSelectMiddle.setText(getResources().getString(R.string.main_my_menu_like));
        mThreeSelectMiddle.setTextColor(getResources().getColor(R.color.select_text_n));
        mThreeSelectRight.setText(getResources().getString(R.string.main_my_menu_post));
        mThreeSelectRight.setTextColor(getResources().getColor(R.color.select_text_n));

        loadInfo();
    }

    /**
     * Each call sends a new getUser request with the stored account id and token, so calling it
     * again refreshes the counts.
     */
    public void loadInfo() {
        AppContext.getRepostService().getUser(AppContext.getAppPrefIdOfAccount(), AppContext.getAppPrefTokenOfAccount(), new Callback<UserDetailInfo>() {
            @Override
            public void success(UserDetailInfo userDetailInfo, Response response) {
            	BLog.d(TAG, "userDetailInfo : " + userDetailInfo);
            	BLog.d(TAG, "userDetailInfo : " + (userDetailInfo == null ? null : userDetailInfo.getResultCode()));
            	
            	// Counts are written only for a non-null body whose result code matches success;
            	// any other code leaves the previous text in place.
            	if(userDetailInfo != null && ResultConstants.RESULT_CODE_SUCCESS.equals(userDetailInfo.getResultCode())) {
            		BLog.d(TAG, "count1111 : " + userDetailInfo.getUserInfoData().getCounts().getMedia());
                    // Concatenation here and String.valueOf below turn the counts into text; a
                    // bare int passed to setText would be looked up as a string resource id.
                    mMyProfilePostCount.setText("" + userDetailInfo.getUserInfoData().getCounts().getMedia());
                    mMyProfileFollowersCount.setText(String.valueOf(userDetailInfo.getUserInfoData().getCounts().getFollowed_by()));
                    mMyProfileFollowingCount.setText(String.valueOf(userDetailInfo.getUserInfoData().getCounts().getFollows()));      
            	}
            }

            // Network errors are dropped without a message, and the counts stay as they were.
            @Override
            public void failure(RetrofitError error) {
            }
        });
    }

    /**
     * Returns the inflated header layout, which has to be added to a view hierarchy to be seen.
     */
    public View getmView() {
        return mView;
    }

    /**
     * The tab background and the three labels are handed out so the owner can move the highlight
     * when a tab is chosen, as invalidateTextPaintAndMeasurements does for the left tab.
     */
    public LinearLayout getmThreeSelectLayout() {
        return mThreeSelectLayout;
    }

    public TextView getmThreeSelectLeft() {
        return mThreeSelectLeft;
    }

    public TextView getmThreeSelectMiddle() {
        return mThreeSelectMiddle;
    }

    public TextView getmThreeSelectRight() {
        return mThreeSelectRight;
    }

    /**
     * The count rows are returned as buttons; this class sets no click listeners on them itself.
     */
    public LinearLayout getmProfilePostButton() {
        return mMyProfilePostLayout;
    }

    public LinearLayout getmProfileFollowersButton() {
        return mMyProfileFollowersLayout;
    }

    public LinearLayout getmProfileFollowingButton() {
        return mMyProfileFollowingLayout;
    }

}
