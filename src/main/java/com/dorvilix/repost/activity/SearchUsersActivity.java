/*
 * Shows one user's profile with avatar, post, follower and following counts, a follow toggle and a
 * paged grid of that user's media. The user comes from intent extras, or from a "bprepost" link
 * whose profilename is looked up by a user search; the first hit then supplies the id and avatar.
 * getUserData starts three independent remote calls: counts, follow relationship and the first
 * media page. getDataLoad appends each page to mUserMediaList, which the inner adapter reads
 * directly, and the adapter asks for the next page when the last cell is drawn, guarded by
 * isMediaLoading, with mMaxId carrying the cursor. Pull-to-refresh clears the list and cursor and
 * loads again from the first page.
 */
package com.dorvilix.repost.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.dorvilix.repost.R;
import com.dorvilix.repost.api.constants.ResultConstants;
import com.dorvilix.repost.api.model.client.MediaInfo;
import com.dorvilix.repost.api.model.client.RelationshipInfo;
import com.dorvilix.repost.api.model.client.UserDetailInfo;
import com.dorvilix.repost.api.model.client.UserInfo;
import com.dorvilix.repost.api.model.insta.users.feed.MediaFeedData;
import com.dorvilix.repost.api.model.insta.users.feed.UserFeedData;
import com.dorvilix.repost.common.core.AppContext;
import com.dorvilix.repost.common.core.BaseApplication;
import com.dorvilix.repost.common.utils.BLog;
import com.dorvilix.repost.common.utils.FontConfigurationManager;
import com.dorvilix.repost.common.utils.StringUtils;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.makeramen.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The activity is its own click and refresh listener; onClick dispatches by view id, and onRefresh
 * restarts paging from scratch.
 */
public class SearchUsersActivity extends SherlockActivity implements View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener {
    /**
     * Tag used only by the debug log lines in getDataLoad.
     */
    private final String TAG = SearchUsersActivity.class.getSimpleName();
    private Intent intent;

    private SwipeRefreshLayout mSwipeLayout;
    private GridView mSearchUserGridview;
    private ImageView mMenuImageView;
    private TextView mTitleTextView;
    private RoundedImageView mSearchUserImage;
    private FrameLayout mSearchUserFollowLayout;
    private ProgressBar mSearchUserFollowProgressBar;
    private TextView mSearchUserPostCount;
    private TextView mSearchUserFollowersCount;
    private TextView mSearchUserFollowingCount;
    private TextView mSearchUserFollow;
    private ImageView mSearchUserInsta;
    private ProgressBar mProgressBar;
    private LinearLayout mLoadingView;

    /**
     * Shared loader used for both the avatar and the grid thumbnails, all with the options built
     * in onCreate before any image is requested.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    protected DisplayImageOptions options;

    private SearchUserAdapter mAdapter;

    /**
     * mMaxId is the pagination cursor: null asks getRecentMedia for the first page, and after each
     * successful page it holds the next-page id, where null means no further pages.
     */
    private String mProfileName, mProfileImage, mUserId, mMaxId;
    /**
     * isFollow keeps the follow button inert. It stays false until getIsFollow succeeds and is set
     * false again while a follow or unfollow request is running, so taps in that time are ignored.
     * isFollowState is true when the signed-in account follows this user and decides which action
     * string is sent.
     */
    private boolean isFollow = false, isFollowState = false;
    /**
     * When true, the adapter will not request another page. It is set true when the last cell
     * starts a request, when a page comes back empty or the cursor runs out, and false after a
     * non-empty page with a cursor or after any error.
     */
    private boolean isMediaLoading = false;

    /**
     * Backing data for the grid; the adapter and the item click handler both index it by grid
     * position, so it must only grow or be cleared together with the adapter.
     */
    private List<MediaFeedData> mUserMediaList = new ArrayList<MediaFeedData>();

    @Override
    protected void onStart() {
        super.onStart();
        // Analytics activity start and stop are paired with onStart and onStop so each visible
        // session is reported.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }
    
    @Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
    
    @Override
    protected void onDestroy() {
        // Sets the right-side slide pair as the leaving transition, mirroring the left-side pair
        // set in onCreate.
        this.overridePendingTransition(R.anim.activity_right_in, R.anim.activity_right_out);
        super.onDestroy();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);
        setContentView(R.layout.activity_search_users);

        BitmapFactory.Options option = new BitmapFactory.Options();
        // The decoder uses only powers of two, so 5 acts as 4: a 1080-pixel-wide image decodes at
        // 270 pixels, and RGB_565 halves the bytes per pixel again compared with ARGB_8888.
        option.inSampleSize = 5;
        options = new DisplayImageOptions.Builder()
                .decodingOptions(option)
                .showImageOnLoading(R.drawable.image_nomal_loader)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        
        // Analytics - SET THE Screen name
        Tracker t = ((BaseApplication) getApplication())
                .getTracker(BaseApplication.TrackerName.APP_TRACKER);
        // One screen-view hit is sent each time the activity is created.
        t.setScreenName("SearchUsersActivity");
        t.send(new HitBuilders.AppViewBuilder().build());

        final LayoutInflater mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so layout params are set by hand, with width matching the bar
        // and height taken from the actionbar_height dimension.
        View mCustomView = mInflater.inflate(R.layout.actionbar_custom, null);
        mCustomView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.actionbar_height)));
        mMenuImageView = (ImageView) mCustomView.findViewById(R.id.actionbar_menu);
        mTitleTextView = (TextView) mCustomView.findViewById(R.id.actionbar_title);

        // The menu slot shows a back icon; onClick finishes the activity for this id.
        mMenuImageView.setBackgroundResource(R.drawable.icon_back);
        mMenuImageView.setOnClickListener(this);

        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setCustomView(mCustomView);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setHomeButtonEnabled(true);

        mSearchUserImage = (RoundedImageView) findViewById(R.id.search_user_image);
        mSearchUserPostCount = (TextView) findViewById(R.id.search_user_post_count);
        mSearchUserFollowersCount = (TextView) findViewById(R.id.search_user_followers_count);
        mSearchUserFollowingCount = (TextView) findViewById(R.id.search_user_following_count);
        mSearchUserInsta = (ImageView) findViewById(R.id.search_user_insta);
        mSearchUserFollowLayout = (FrameLayout) findViewById(R.id.search_user_follow_layout);
        mSearchUserFollow = (TextView) findViewById(R.id.search_user_follow);
        mSearchUserFollowProgressBar = (ProgressBar) findViewById(R.id.search_user_follow_progressbar);
        // The follow spinner stays visible until the relationship call answers, and the insta icon
        // starts hidden even though it gets a click listener.
        mSearchUserFollowProgressBar.setVisibility(View.VISIBLE);
        mSearchUserInsta.setVisibility(View.GONE);
        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        mSearchUserGridview = (GridView) findViewById(R.id.search_user_gridview);
        mProgressBar = (ProgressBar) findViewById(R.id.search_users_progressbar);
        mLoadingView = (LinearLayout) findViewById(R.id.loading_layout);

        mSearchUserInsta.setOnClickListener(this);
        mSearchUserFollowLayout.setOnClickListener(this);
        mSearchUserFollowersCount.setOnClickListener(this);
        mSearchUserFollowingCount.setOnClickListener(this);
        
        // Must run before the title is set. In the link case mProfileName is read from the URI
        // synchronously before the search goes out, so the title is filled even though the user id
        // arrives later.
        getIntentData();
        mTitleTextView.setText(mProfileName);

        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        // Lets pull-to-refresh start only when the grid is scrolled fully to the top, so a
        // downward drag in the middle of the list scrolls instead of refreshing.
        mSearchUserGridview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view,
                    int firstVisibleItem,
                    int visibleItemCount,
                    int totalItemCount) {
                boolean enable = false;
                // With no child views, as before the first page arrives or after a clear, enable
                // stays false and refresh is disabled.
                if (mSearchUserGridview != null && mSearchUserGridview.getChildCount() > 0) {
                    boolean firstItemVisible = mSearchUserGridview.getFirstVisiblePosition() == 0;
                    // Position 0 alone is not enough: the first row can be partly scrolled off, so
                    // its top edge must also sit at 0.
                    boolean topOfFirstItemVisible = mSearchUserGridview.getChildAt(0).getTop() == 0;
                    enable = firstItemVisible && topOfFirstItemVisible;
                }
                mSwipeLayout.setEnabled(enable);
            }
        });

        mSearchUserGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // The detail screen receives everything it shows as extras, taken from the tapped
                // item.
                Intent intent = new Intent(SearchUsersActivity.this, 
                        DetailActivity.class);
                intent.putExtra("type", mUserMediaList.get(position).getType());
                intent.putExtra("mediaid", mUserMediaList.get(position).getId());
                intent.putExtra("userid", mUserMediaList.get(position).getUser().getId());
                // Only video items carry a video URL, and the low-resolution stream is the one
                // passed.
                if("video".equals(mUserMediaList.get(position).getType())){
                    intent.putExtra("videourl", mUserMediaList.get(position).getVideos().getLowResolution().getUrl());
                }
                // Detail gets the standard-resolution image, while the grid cells load only
                // thumbnails.
                intent.putExtra("imageurl", mUserMediaList.get(position).getImages().getStandardResolution().getImageUrl());
                intent.putExtra("profilepath", mUserMediaList.get(position).getUser().getProfilePictureUrl());
                intent.putExtra("name", mUserMediaList.get(position).getUser().getUserName());
                intent.putExtra("userhaslike", mUserMediaList.get(position).isUserHasLiked());
                intent.putExtra("likes", mUserMediaList.get(position).getLikes().getCount());
                intent.putExtra("time", mUserMediaList.get(position).getCreatedTime());
                intent.putExtra("link", mUserMediaList.get(position).getLink());
                // Caption is optional, so the extra is left out rather than set to null.
                if (null != mUserMediaList.get(position).getCaption()) {
                    intent.putExtra("caption", mUserMediaList.get(position).getCaption().getText());
                }
                startActivity(intent);
            }
        });
        FontConfigurationManager.getCustomView(this, getWindow().getDecorView());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_menu:
                finish();
                break;
            // Followers and following open the same list screen and differ only in the isfollows
            // flag: false for followers, true for following.
            case R.id.search_user_followers_count: {
                Intent intent = new Intent(this, FollowListActivity.class);
                intent.putExtra("isfollows", false);
                intent.putExtra("userid", mUserId);
                startActivity(intent);
                break;
            }
            case R.id.search_user_following_count: {
                Intent intent = new Intent(this, FollowListActivity.class);
                intent.putExtra("isfollows", true);
                intent.putExtra("userid", mUserId);
                startActivity(intent);
                break;
            }
            // The follow layout and the text inside it share one handler.
            case R.id.search_user_follow_layout:
            case R.id.search_user_follow: {
                // Ignored until the relationship is known and while a previous request is running;
                // the flag is cleared here and set back in both callbacks.
                if (isFollow) {
                    isFollow = false;
                    mSearchUserFollowProgressBar.setVisibility(View.VISIBLE);
                    String action;
                    // The action is the opposite of the current state: a followed user gets
                    // "unfollow", anyone else gets "follow".
                    if (isFollowState) {
                        action = "unfollow";
                    } else {
                        action = "follow";
                    }
                    AppContext.getRepostService().setFollow(mUserId, action, AppContext.getAppPrefTokenOfAccount(),
                            new Callback<RelationshipInfo>() {
                                @Override
                                public void success(RelationshipInfo relationshipInfo,
                                        Response response) {
                                    if (null != relationshipInfo) {
                                        // Only a success code flips isFollowState and the button's
                                        // look. Any other answer leaves them unchanged but still
                                        // hides the spinner and re-enables the button.
                                        if (relationshipInfo.getResultCode().equals(ResultConstants.RESULT_CODE_SUCCESS)) {
                                            if (isFollowState) {
                                                mSearchUserFollowLayout.setBackgroundResource(R.drawable.btn_follows_click);
                                                mSearchUserFollow.setText(getResources().getString(R.string.user_follow_follow));
                                                isFollowState = false;
                                            } else {
                                                mSearchUserFollowLayout.setBackgroundResource(R.drawable.btn_following_click);
                                                mSearchUserFollow.setText(getResources()
                                                        .getString(R.string.user_follow_following));
                                                isFollowState = true;
                                            }
                                        }
                                    }
                                    mSearchUserFollowProgressBar.setVisibility(View.GONE);
                                    isFollow = true;
                                }

                                @Override
                                public void failure(
                                        RetrofitError error) {
                                    // A failed request re-enables the button without changing the
                                    // follow state.
                                    isFollow = true;
                                    mSearchUserFollowProgressBar.setVisibility(View.GONE);
                                }
                            });
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Resets the cursor and list and drops the adapter's cached cells so no stale views come
        // back for reused positions, then reloads the first page.
        mMaxId = null;
        mUserMediaList.clear();
        mAdapter.adapterClear();
        
        getDataLoad(mMaxId);
    }
    
    /**
     * Finds the user to show, either from a bprepost link that needs a search round-trip or from
     * extras, and in both cases ends in getUserData once mUserId is known.
     */
    private void getIntentData() {
        intent = getIntent();
        if (intent != null) {
            if (intent.getScheme() != null) {
                if (intent.getScheme().equals("bprepost")) {
                    // Removes every "@" from the whole link before parsing, so a query such as
                    // profilename=@abc gives the name abc.
                    Uri uri = Uri.parse(intent.getData().toString().replace("@", ""));
                    if (uri != null) {
                        mProfileName = uri.getQueryParameter("profilename");
                        // The search is asynchronous. A failure, an error code or an empty result
                        // list finishes the activity, and only a hit goes on to getUserData.
                        AppContext.getRepostService().getUserSearch(mProfileName,
                                AppContext.getAppPrefTokenOfAccount(), new Callback<UserInfo>() {
                                    @Override
                                    public void success(UserInfo userInfo,
                                            Response response) {
                                        if (null != userInfo) {
                                            if (ResultConstants.RESULT_CODE_SUCCESS.equals(userInfo.getResultCode())) {
                                                if (null != userInfo.getUserFeedDatas() 
                                                        && userInfo.getUserFeedDatas().size() > 0) {
                                                    // Only the first search result is used.
                                                    mProfileImage = userInfo.getUserFeedDatas().get(0).getProfilePictureUrl();
                                                    mUserId = userInfo.getUserFeedDatas().get(0).getId();

                                                    getUserData();
                                                } else {
                                                    // no user by that name: nothing to show
                                                    finish();
                                                }
                                            } else {
                                                finish();
                                            }
                                        } else {
                                            finish();
                                        }
                                    }

                                    @Override
                                    public void failure(RetrofitError error) {
                                        finish();
                                    }
                                });
                    }
                }
            } else {
                // Without a scheme the caller supplies name, avatar URL and user id directly as
                // extras.
                mProfileName = intent.getExtras().getString("profilename");
                mProfileImage = intent.getExtras().getString("profileimage");
                mUserId = intent.getExtras().getString("userid");

                getUserData();
            }
        }
    }

    /**
     * Needs mUserId to be set. It shows the avatar and starts the counts, relationship and
     * first-page requests, which answer independently in any order.
     */
    private void getUserData() {
        imageLoader.displayImage(mProfileImage, mSearchUserImage, options);

        AppContext.getRepostService().getUser(mUserId, AppContext.getAppPrefTokenOfAccount(),
                new Callback<UserDetailInfo>() {
                    @Override
                    public void success(
                            UserDetailInfo userDetailInfo,
                            Response response) {
                        if (null != userDetailInfo) {
                            if (ResultConstants.RESULT_CODE_SUCCESS.equals(userDetailInfo.getResultCode())) {
                                // Each count goes through InstaCount before display; posts,
                                // follows and followed_by fill the post, following and followers
                                // views.
                                mSearchUserPostCount.setText(StringUtils.InstaCount(userDetailInfo.getUserInfoData()
                                        .getCounts()
                                        .getMedia()));
                                mSearchUserFollowingCount.setText(StringUtils.InstaCount(userDetailInfo.getUserInfoData()
                                        .getCounts()
                                        .getFollows()));
                                mSearchUserFollowersCount.setText(StringUtils.InstaCount(userDetailInfo.getUserInfoData()
                                        .getCounts()
                                        .getFollowed_by()));
                            }
                        }
                    }

                    // On failure the count views keep whatever the layout shows.
                    @Override
                    public void failure(RetrofitError error) {
                    }
                });

        AppContext.getRepostService().getIsFollow(mUserId, AppContext.getAppPrefTokenOfAccount(),
                new Callback<RelationshipInfo>() {
                    @Override
                    public void success(
                            RelationshipInfo relationshipInfo,
                            Response response) {
                        if (null != relationshipInfo) {
                            if (ResultConstants.RESULT_CODE_SUCCESS.equals(relationshipInfo.getResultCode())) {
                                // The button becomes usable only here, so if this call fails the
                                // follow toggle stays inert for the life of the screen.
                                isFollow = true;
                                // Only an outgoing status of exactly "follows" counts as
                                // following; any other status shows the follow button.
                                if (relationshipInfo.getRelationshipData().getOutgoingStatus().equals("follows")) {
                                    mSearchUserFollowLayout.setBackgroundResource(R.drawable.btn_following_click);
                                    mSearchUserFollow.setText(getResources().getString(R.string.user_follow_following));
                                    isFollowState = true;
                                } else {
                                    mSearchUserFollowLayout.setBackgroundResource(R.drawable.btn_follows_click);
                                    mSearchUserFollow.setText(getResources().getString(R.string.user_follow_follow));
                                    isFollowState = false;
                                }
                            }
                        }
                        // The spinner is hidden on every success answer, even one with an error
                        // code.
                        mSearchUserFollowProgressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        mSearchUserFollowProgressBar.setVisibility(View.GONE);
                    }
                });


        // First page request; mMaxId is still null on the first call, so the list starts from the
        // newest media.
        getDataLoad(mMaxId);
    }
    
    /**
     * Fetches one page after maxId and appends it to mUserMediaList. Callers pass mMaxId, and the
     * callback advances it and decides whether more pages may be requested.
     */
    private void getDataLoad(String maxId) {
        AppContext.getRepostService().getRecentMedia(mUserId, maxId, AppContext.getAppPrefTokenOfAccount(),
                new Callback<MediaInfo>() {
                    @Override
                    public void success(MediaInfo mediaInfo, Response response) {
                        BLog.d(TAG, "userInfo : " + mediaInfo);

                        // The initial progress bar is hidden after any answer, success or failure.
                        mProgressBar.setVisibility(View.GONE);
                        
                        if (null != mediaInfo && 
                                mediaInfo.getResultCode().equals(ResultConstants.RESULT_CODE_SUCCESS) && null != mediaInfo.getMediaFeedDatas()) {
                            
                            BLog.d(TAG, "userInfo.size : " + mediaInfo.getMediaFeedDatas().size());
                            // An empty page means the end of the media, so paging is stopped.
                            if (mediaInfo.getMediaFeedDatas().size() != 0) {
                                isMediaLoading = false;
                            } else {
                                isMediaLoading = true;
                            }
                            
                            BLog.d(TAG, "result = " + mediaInfo.getMediaFeedDatas());
                            mLoadingView.setVisibility(View.GONE);
                            mUserMediaList.addAll(mediaInfo.getMediaFeedDatas());

                            // The adapter is created lazily on the first successful page, so the
                            // grid has no adapter until then.
                            if (mAdapter == null) {
                                mAdapter = new SearchUserAdapter();
                                mSearchUserGridview.setAdapter(mAdapter);
                            }
                            mAdapter.notifyDataSetChanged();
                            // Moves the cursor forward; a null next id blocks further page
                            // requests even though the page itself had items.
                            mMaxId = mediaInfo.getPagination().getNextMaxId();
                            if (mMaxId == null) {
                                isMediaLoading = true;
                            }
                            
                        } else {
                            // an error answer: the last cell may ask again
                            isMediaLoading = false;
                            mLoadingView.setVisibility(View.GONE);
                        }
                        // Ends the swipe spinner whether the page was used or not.
                        mSwipeLayout.setRefreshing(false);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // A failed request hides both loaders and allows the last cell to try
                        // again.
                        mProgressBar.setVisibility(View.GONE);
                        mLoadingView.setVisibility(View.GONE);
                        isMediaLoading = false;
                        mSwipeLayout.setRefreshing(false);
                    }
                });

    }

    /**
     * Caches one view per position in a sparse array of weak references instead of recycling the
     * grid's convertView. A cached view is returned while it is still alive, and otherwise a new
     * one is inflated and cached.
     */
    private class SearchUserAdapter extends BaseAdapter {
        private final SparseArray<WeakReference<View>> viewArray 
            = new SparseArray<WeakReference<View>>();

        public SearchUserAdapter() {
            viewArray.clear();
        }

        @Override
        public int getCount() {
            return mUserMediaList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView,
                final ViewGroup parent) {
            // loading
            if (mUserMediaList.size() > 0 && !isMediaLoading
                    && mUserMediaList.size() - 1 == position) {
                // Fires when the last position is drawn. The flag is set before the request, so
                // repeated getView calls for that cell don't start a second one; with 20 items,
                // drawing position 19 requests the page after mMaxId.
                isMediaLoading = true;
                mLoadingView.setVisibility(View.VISIBLE);
                getDataLoad(mMaxId);
            }
            
            
            // A cached view for this position is reused if the garbage collector has not cleared
            // it; a cleared reference falls through to a fresh inflate.
            if((null != viewArray) && (null != viewArray.get(position))) {
                convertView = viewArray.get(position).get();
                if(null != convertView) {
                    return convertView;
                }
            }
            
            try {
                // A new cell is inflated every time; the view offered by the grid is not reused.
                convertView = View.inflate(SearchUsersActivity.this, R.layout.common_like_getview, null);
                /* Object Setting */
                ViewHolder holder = new ViewHolder();
                holder.itemPhoto = (ImageView) convertView
                        .findViewById(R.id.common_like_getview_image);
                holder.itemType = (ImageView) convertView.findViewById(R.id.common_like_getview_type);
                
                ViewGroup.LayoutParams params = holder.itemPhoto.getLayoutParams();
                /* image size */
                params.width = AppContext.getScreenWidth() / 3;
                // Each cell is square with a side of a third of the screen width, so on a
                // 1080-pixel screen a cell is 360 by 360.
                params.height = AppContext.getScreenWidth() / 3;
                holder.itemPhoto.setLayoutParams(params);
                convertView.setTag(holder);
                
                // Video items show the movie badge, and all others hide the badge view.
                if (mUserMediaList.get(position).getType().equals("video")) {
                    holder.itemType.setBackgroundResource(R.drawable.icon_movie);
                } else {
                    holder.itemType.setVisibility(View.GONE);
                }
                
                // Cells load only the thumbnail resolution.
                imageLoader.displayImage(mUserMediaList.get(position).getImages().getThumbnail().getImageUrl(),
                        holder.itemPhoto, options);
                
            } finally {
                // Caches the view in finally, so it is stored even when setup ends early, and
                // later calls for this position return it.
                viewArray.put(position, new WeakReference<View>(convertView));   
            }
            
            return convertView;
        }
        
        /**
         * Drops every cached cell and tells the grid to redraw, so positions are rebuilt from the
         * current list.
         */
        private void adapterClear() {
            viewArray.clear();
            notifyDataSetChanged();
        }

        /**
         * Holds the two image views of one cell and is attached as the cell's tag.
         */
        class ViewHolder {
            ImageView itemPhoto;
            ImageView itemType;
        }
    }
}
