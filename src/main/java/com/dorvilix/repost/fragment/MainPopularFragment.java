/*
 * Shows popular media on a swipe-to-refresh screen with two modes picked by two tabs: a
 * three-column grid of thumbnails that opens a detail screen, or a list of the posting users that
 * opens a user screen. Both modes run the same popular-media request; the mode only decides which
 * view is shown and how rows are drawn. The fragment owns one list that the request callbacks fill
 * and that the shared adapter and both click handlers read by position. Each mode switch or
 * refresh clears the list, bumps a load counter and starts a new request, and drawing the last row
 * asks for another page.
 */
package com.dorvilix.repost.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorvilix.repost.R;
import com.dorvilix.repost.activity.DetailActivity;
import com.dorvilix.repost.activity.SearchUsersActivity;
import com.dorvilix.repost.api.constants.ResultConstants;
import com.dorvilix.repost.api.model.client.MediaInfo;
import com.dorvilix.repost.api.model.insta.users.feed.MediaFeedData;
import com.dorvilix.repost.common.core.AppContext;
import com.dorvilix.repost.common.utils.BLog;
import com.dorvilix.repost.common.utils.FontConfigurationManager;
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
 * Class that fragment of the popular
 */
public class MainPopularFragment extends Fragment implements View.OnClickListener,SwipeRefreshLayout.OnRefreshListener {

    private final String TAG = MainPopularFragment.class.getSimpleName();

    private SwipeRefreshLayout mSwipeLayout;
    private LinearLayout mSelectLayout;
    private TextView mSelectLeftButton;
    private TextView mSelectRightButton;
    private GridView mPopularGridView;
    private ListView mPopularListView;
    private LinearLayout mLoadingView;
    private ProgressBar mProgressBar;
    private PopularAdapter mAdapter;

    /**
     * Single data source for both modes: the adapter's count, its rows and both click handlers
     * index into it by position, and each change to it is followed by notifyDataSetChanged so the
     * shown rows match its size.
     */
    private List<MediaFeedData> mPopularList;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Built in onCreateView, so every displayImage call made by the adapter comes after it exists.
     */
    protected DisplayImageOptions options;

    /**
     * True shows the media grid, false the user list; getView also reads it to pick which row
     * layout to inflate.
     */
    private boolean isSelectLikes = true;
    private boolean isMediaLoading = false;
    private int mLoadCount = 0; // grows with each mode change or refresh; older answers are dropped

    /**
     * Fragment creates an instance. Called in Android OS
     */
    public MainPopularFragment() {
        // The list is created once here, not in onCreateView, and is cleared rather than replaced,
        // so the adapter and callbacks always read the same instance.
        this.mPopularList = new ArrayList<>();
    }

    /**
     * Draw fragments
     * @param inflater Inflator object
     * @param container Container object
     * @param savedInstanceState Bundle savedInstanceState object
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_main_popular, container, false);

        // RGB_565 keeps two bytes per pixel instead of four, halving bitmap memory for the
        // thumbnails; disk caching lets scrolled-away images reload without another download.
        BitmapFactory.Options option = new BitmapFactory.Options();
        option.inSampleSize = 5;
        options = new DisplayImageOptions.Builder()
                .decodingOptions(option)
                .showImageOnLoading(R.drawable.image_nomal_loader)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        mSelectLayout = (LinearLayout) v.findViewById(R.id.two_select_background);
        mSelectLeftButton = (TextView) v.findViewById(R.id.two_select_left_button);
        mSelectRightButton = (TextView) v.findViewById(R.id.two_select_right_button);
        mPopularGridView = (GridView) v.findViewById(R.id.main_popular_gridview);
        mPopularListView = (ListView) v.findViewById(R.id.main_popular_listview);
        mSwipeLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_container);
        mProgressBar = (ProgressBar) v.findViewById(R.id.main_popular_progressbar);
        mLoadingView = (LinearLayout) v.findViewById(R.id.loading_layout);

        mSelectLayout.setBackgroundResource(R.drawable.two_select_menu_left);
        mSelectLeftButton.setText(getResources().getString(R.string.main_popular_menu_like));
        mSelectRightButton.setText(getResources().getString(R.string.main_popular_menu_user));

        mSelectLeftButton.setTextColor(getResources().getColor(R.color.select_text_p));
        mSelectRightButton.setTextColor(getResources().getColor(R.color.select_text_n));

        mSelectLeftButton.setOnClickListener(this);
        mSelectRightButton.setOnClickListener(this);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        // Pull-to-refresh is enabled only when the grid sits at its very top, so a downward drag
        // in the middle of the grid scrolls instead of starting a refresh.
        mPopularGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                boolean enable = false;
                if (mPopularGridView != null && mPopularGridView.getChildCount() > 0) {
                    boolean firstItemVisible = mPopularGridView.getFirstVisiblePosition() == 0;
                    // Example: first visible position 0 with a top of 0 enables refreshing; after
                    // scrolling 10 pixels the top is -10 and refreshing is disabled. An empty grid
                    // has no child, so it stays disabled.
                    boolean topOfFirstItemVisible = mPopularGridView.getChildAt(0).getTop() == 0;
                    enable = firstItemVisible && topOfFirstItemVisible;
                }
                mSwipeLayout.setEnabled(enable);
            }
        });
        // Same top-of-list check as the grid, for the user list shown in the other mode.
        mPopularListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                boolean enable = false;
                if (mPopularListView != null && mPopularListView.getChildCount() > 0) {
                    boolean firstItemVisible = mPopularListView.getFirstVisiblePosition() == 0;
                    boolean topOfFirstItemVisible = mPopularListView.getChildAt(0).getTop() == 0;
                    enable = firstItemVisible && topOfFirstItemVisible;
                }
                mSwipeLayout.setEnabled(enable);
            }
        });
        // Copies the tapped media's fields into extras for the detail screen; the position indexes
        // mPopularList directly, which matches because the adapter's count is that list's size.
        mPopularGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), DetailActivity.class);
                intent.putExtra("type", mPopularList.get(position).getType());
                intent.putExtra("mediaid", mPopularList.get(position).getId());
                intent.putExtra("userid", mPopularList.get(position).getUser().getId());
                intent.putExtra("profilepath", mPopularList.get(position).getUser().getProfilePictureUrl());

                // Only video items carry a video URL; for other types this extra is left out and
                // the image URL below is the only media link.
                if ("video".equals(mPopularList.get(position).getType()))
                    intent.putExtra("videourl", mPopularList.get(position).getVideos().getLowResolution().getUrl());

                intent.putExtra("imageurl", mPopularList.get(position).getImages().getStandardResolution().getImageUrl());
                intent.putExtra("name", mPopularList.get(position).getUser().getUserName());
                intent.putExtra("userhaslike", mPopularList.get(position).isUserHasLiked());
                intent.putExtra("likes", mPopularList.get(position).getLikes().getCount());
                intent.putExtra("time", mPopularList.get(position).getCreatedTime());
                intent.putExtra("link", mPopularList.get(position).getLink());
                // A caption can be null, so the extra is added only when one exists.
                if (mPopularList.get(position).getCaption() != null)
                    intent.putExtra("caption", mPopularList.get(position).getCaption().getText());

                getActivity().startActivity(intent);
            }
        });
        // In user mode a tap opens the user screen with the poster's name, picture and id, taken
        // from the same list.
        mPopularListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), SearchUsersActivity.class);
                intent.putExtra("profilename", mPopularList.get(position).getUser().getUserName());
                intent.putExtra("profileimage", mPopularList.get(position).getUser().getProfilePictureUrl());
                intent.putExtra("userid", mPopularList.get(position).getUser().getId());

                getActivity().startActivity(intent);
            }
        });

        // setAdapter must run first: it creates mAdapter, which changeSelect then calls
        // notifyDataSetChanged on.
        setAdapter();
        changeSelect();

        FontConfigurationManager.getCustomView(getActivity(), v);

        return v;
    }
    /**
     * Process the touch event of various components (Button etc.)
     * @param v View object of various components
     */
    @Override
    public void onClick(View v) {
        // The left tab selects the media grid and the right tab the user list; each restyles the
        // tab bar, rebinds the adapter to the matching view and starts a fresh load.
        switch (v.getId()) {
            case R.id.two_select_left_button :
                isSelectLikes = true;
                // The progress bar stays visible until the request callback hides it, on success
                // or failure.
                mProgressBar.setVisibility(View.VISIBLE);
                mSelectLayout.setBackgroundResource(R.drawable.two_select_menu_left);

                mSelectLeftButton.setTextColor(getResources().getColor(R.color.select_text_p));
                mSelectRightButton.setTextColor(getResources().getColor(R.color.select_text_n));
                setAdapter();
                changeSelect();
                break;
            case R.id.two_select_right_button :
                isSelectLikes = false;
                mProgressBar.setVisibility(View.VISIBLE);
                mSelectLayout.setBackgroundResource(R.drawable.two_select_menu_right);
                mSelectLeftButton.setTextColor(getResources().getColor(R.color.select_text_n));
                mSelectRightButton.setTextColor(getResources().getColor(R.color.select_text_p));
                setAdapter();
                changeSelect();
                break;
        }
    }
    /**
     * Swipe method
     */
    @Override
    public void onRefresh() {
        // Clears the list and the adapter's view cache before reloading; changeSelect then bumps
        // the load counter so any answer still in flight is dropped.
        mPopularList.clear();
        mAdapter.adapterClear();
        mAdapter.notifyDataSetChanged();
        setAdapter();
        changeSelect();
    }

    /**
     * Reuses one adapter for both views and binds it only to the view of the current mode, hiding
     * the other.
     */
    private void setAdapter() {
        if (mAdapter == null)
            mAdapter = new PopularAdapter();

        // Cached row views are kept per position and were built for the previous mode's layout, so
        // they are dropped here; otherwise a grid cell could be returned to the user list at the
        // same position.
        mAdapter.adapterClear();
        mAdapter.notifyDataSetChanged();
        if (isSelectLikes) {
            mPopularListView.setVisibility(View.GONE);
            mPopularGridView.setVisibility(View.VISIBLE);
            mPopularGridView.setAdapter(mAdapter);
        } else {
            mPopularGridView.setVisibility(View.GONE);
            mPopularListView.setVisibility(View.VISIBLE);
            mPopularListView.setAdapter(mAdapter);
        }
    }

    /**
     * Resets the list and starts the first page for the current mode.
     */
    private void changeSelect() {
        mPopularList.clear();
        mAdapter.notifyDataSetChanged();
        // The counter goes up before the request starts, so the new request captures the new value
        // and every older request no longer matches it.
        mLoadCount++;
        getLoadMedia();
    }

    /**
     * Both branches issue the same popular-media request; the paging trigger in getView also comes
     * through here.
     */
    private void getLoadMedia() {
        if (isSelectLikes) {
            getPopularMedia();
        } else {
            getPopularMedia();
        }
    }

    private void getPopularMedia() {
        // Snapshot of the counter for this request, compared when the answer arrives.
        final int loadCount = mLoadCount;
        AppContext.getRepostService().getPopularMedia(AppContext.getAppPrefTokenOfAccount(), new Callback<MediaInfo>() {
            @Override
            public void success(MediaInfo mediaInfo, Response response) {
                // A mode switch or refresh since this request started has raised mLoadCount, so
                // this answer belongs to an old list and is ignored, leaving the progress bar and
                // refresh state to the newer request.
                if (loadCount != mLoadCount)
                    return;
                BLog.d(TAG, "userInfo : " + mediaInfo);
                mProgressBar.setVisibility(View.GONE);
                // Only a success result code with a non-null data list changes the list; any other
                // answer just stops the indicators below.
                if (mediaInfo != null && mediaInfo.getResultCode().equals(ResultConstants.RESULT_CODE_SUCCESS) && mediaInfo.getMediaFeedDatas() != null) {
                    BLog.d(TAG, "userInfo.size : " + mediaInfo.getMediaFeedDatas().size());

                    // An empty page leaves isMediaLoading true, which stops getView from
                    // triggering more loads; a non-empty page clears it so drawing the last row
                    // can load again.
                    if (mediaInfo.getMediaFeedDatas().size() != 0)
                        isMediaLoading = false;
                    else
                        isMediaLoading = true;

                    BLog.d(TAG, "result = " + mediaInfo.getMediaFeedDatas());
                    mLoadingView.setVisibility(View.GONE);
                    // Pages are appended, so each paging call grows the list; for example 20 items
                    // plus a page of 20 gives a count of 40 after notifyDataSetChanged.
                    mPopularList.addAll(mediaInfo.getMediaFeedDatas());
                    mAdapter.notifyDataSetChanged();
                }

                // Runs on every answer that was not dropped, including failed result codes, so the
                // swipe spinner always stops.
                mSwipeLayout.setRefreshing(false);
            }

            @Override
            public void failure(RetrofitError error) {
                // Clearing isMediaLoading lets the next draw of the last row try the load again.
                mProgressBar.setVisibility(View.GONE);
                mLoadingView.setVisibility(View.GONE);
                isMediaLoading = false;
                mSwipeLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Serves rows for both modes from mPopularList; getView picks the layout from isSelectLikes
     * and starts the next page when the last row is drawn.
     */
    private class PopularAdapter extends BaseAdapter {
        /**
         * Per-position cache of built rows; weak references let unused rows be collected, after
         * which getView rebuilds them.
         */
        private final SparseArray<WeakReference<View>> viewArray;

        private PopularAdapter() {
            viewArray = new SparseArray<>();
        }

        @Override
        public int getCount() {
            // The count comes straight from the fragment's list, so notifyDataSetChanged after any
            // list change is enough to update the view.
            return mPopularList.size();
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
        public View getView(int position, View convertView, ViewGroup parent) {

            // Paging trigger: drawing the last row starts another load. isMediaLoading stops
            // repeat requests while one is in flight; success clears it only when a non-empty page
            // arrives, so an empty page leaves it set and no further loads start from here. A failure
            // clears it too.
            if (mPopularList.size() > 0 && !isMediaLoading && mPopularList.size()-1 == position) {
                isMediaLoading = true;
                mLoadingView.setVisibility(View.VISIBLE);
                getLoadMedia();
            }

            // A cached row for this position is returned as is, without rebinding data; this holds
            // only because adapterClear empties the cache whenever the list is rebuilt or the mode
            // changes.
            if (viewArray != null && viewArray.get(position) != null) {
                convertView = viewArray.get(position).get();
                if (convertView != null) {
                    return convertView;
                }
            }

            // The finally block caches whatever convertView holds, so the row built here is stored
            // even when binding it throws.
            try {
                if (isSelectLikes) {
                    convertView = View.inflate(getActivity(), R.layout.common_like_getview, null);
                    ViewHolder holder = new ViewHolder();

                    holder.itemPhoto = (ImageView) convertView.findViewById(R.id.common_like_getview_image);
                    holder.itemType = (ImageView) convertView.findViewById(R.id.common_like_getview_type);

                    ViewGroup.LayoutParams params = holder.itemPhoto.getLayoutParams();
                    // Square cells one third of the screen wide; with integer division a
                    // 1080-pixel screen gives 360 and a 1081-pixel screen also gives 360.
                    params.width = AppContext.getScreenWidth() / 3;
                    params.height = AppContext.getScreenWidth() / 3;
                    holder.itemPhoto.setLayoutParams(params);
                    convertView.setTag(holder);

                    // The movie icon marks video posts; for other types the marker view is hidden.
                    if (mPopularList.get(position).getType().equals("video"))
                        holder.itemType.setBackgroundResource(R.drawable.icon_movie);
                    else
                        holder.itemType.setVisibility(View.GONE);

                    imageLoader.displayImage(mPopularList.get(position).getImages().getThumbnail().getImageUrl(), holder.itemPhoto, options);
                } else {
                    // User rows show full name, user name and profile picture of the post's owner.
                    convertView = View.inflate(getActivity(), R.layout.common_user_getview, null);
                    ViewHolder holder = new ViewHolder();

                    holder.itemProfile = (ImageView) convertView.findViewById(R.id.common_user_getview_profile);
                    holder.itemFullName = (TextView) convertView.findViewById(R.id.common_user_getview_fullname);
                    holder.itemUserName = (TextView) convertView.findViewById(R.id.common_user_getview_username);
                    convertView.setTag(holder);

                    holder.itemFullName.setText(mPopularList.get(position).getUser().getFullName());
                    holder.itemUserName.setText(mPopularList.get(position).getUser().getUserName());
                    imageLoader.displayImage(mPopularList.get(position).getUser().getProfilePictureUrl(), holder.itemProfile, options);
                }
            } finally {
                // Storing the row under its position is what lets later calls for the same
                // position skip inflation.
                if (viewArray != null) {
                    viewArray.put(position, new WeakReference<>(convertView));
                }
            }
            return convertView;
        }

        /**
         * Holds fields for both row layouts; only the ones belonging to the inflated layout are
         * filled.
         */
        class ViewHolder {
            ImageView itemPhoto;
            ImageView itemType;
            ImageView itemProfile;
            TextView itemFullName;
            TextView itemUserName;
        }

        /**
         * Empties only the view cache; the data list is cleared separately by the fragment.
         */
        private void adapterClear() {
            viewArray.clear();
        }
    }
}
