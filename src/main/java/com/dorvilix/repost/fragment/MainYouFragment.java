/*
 * Shows the signed-in account's profile as the first row of a list, followed by rows of three
 * square thumbnails from one of three sources chosen by tabs in that header: the feed, liked
 * media, or the account's own posts. Each source is fetched page by page through the repost
 * service. The success callbacks append items to mYouList and refresh YouAdapter, whose getView
 * both draws rows and, on reaching the last row, asks getLoadMedia for the next page starting at
 * mMaxId. Pull-to-refresh and tab switches empty the list and bump mLoadCount before reloading
 * from the first page. The flags isLastMedia and isSelectClick are shared between the callbacks
 * and the adapter, and they keep a page load or tab switch from being started again while one is
 * pending.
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
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.dorvilix.repost.R;
import com.dorvilix.repost.activity.DetailActivity;
import com.dorvilix.repost.activity.FollowListActivity;
import com.dorvilix.repost.api.constants.ResultConstants;
import com.dorvilix.repost.api.model.client.MediaInfo;
import com.dorvilix.repost.api.model.insta.users.feed.MediaFeedData;
import com.dorvilix.repost.common.component.MyProfileComponent;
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

public class MainYouFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener,View.OnClickListener{

    /**
     * Selects which source fills the grid. MyProfileComponent holds the current choice and
     * getLoadMedia routes on it, with any value other than FEED or LIKE going to the posts
     * request.
     */
    public enum My {
        FEED,LIKE,POST
    }
    private final String TAG = MainYouFragment.class.getSimpleName();

    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Display settings for the grid thumbnails, built once in onCreateView and passed to every
     * displayImage call.
     */
    protected DisplayImageOptions options;

    private ProgressBar mProgressBar;
    private ListView mListView;
    private LinearLayout mLoadingView;
    private SwipeRefreshLayout mSwipeLayout;
    /**
     * Flat list of media in display order. Adapter row r (r ≥ 1) shows entries 3(r-1) to 3(r-1)+2.
     * It is cleared on refresh and tab switch, and appended to only by the success callbacks.
     */
    private List<MediaFeedData> mYouList = new ArrayList<MediaFeedData>();
    /**
     * True from a tab click until the current generation's request answers (success or failure),
     * so further tab clicks in the meantime are ignored.
     */
    private boolean isSelectClick = false;
    /**
     * Cursor for the next page, set by appendYouList from the id of the last item it added. It is
     * only used when the last row is drawn; tab switches and refresh start from null instead.
     */
    private String mMaxId;
    private int mLoadCount = 0; // grows each time the list starts over; older answers are dropped

    /**
     * Builds the view, wires refresh and the back-to-top button, and starts the first load. The
     * first request goes straight to the feed because getLoadMedia needs myProfileComponent, which
     * is only created when the adapter draws row 0, and the adapter itself only exists after a
     * load succeeds.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_main_you, container, false);

        // Thumbnails are decoded subsampled and with two-byte RGB_565 pixels instead of four-byte
        // ARGB, cutting the memory each grid image takes, and are cached on disk.
        BitmapFactory.Options option = new BitmapFactory.Options();
        option.inSampleSize = 5;

        options = new DisplayImageOptions.Builder()
                .decodingOptions(option)
                .showImageOnLoading(R.drawable.image_nomal_loader)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        mSwipeLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_container);
        mListView = (ListView)v.findViewById(R.id.my_listview);
        mProgressBar = (ProgressBar)v.findViewById(R.id.my_progressbar);
        mLoadingView = (LinearLayout)v.findViewById(R.id.loading_layout);
        v.findViewById(R.id.top_btn).setOnClickListener(this);

        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        // Pull-to-refresh is allowed only while the list sits exactly at its top, so a downward
        // drag in the middle of the list scrolls instead of reloading.
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override public void onScrollStateChanged(AbsListView view,
                                                       int scrollState) {
                // This method is deliberately empty
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // With no rows laid out yet, enable stays false and the refresh gesture is
                // disabled.
                boolean enable = false;
                if(mListView != null && mListView.getChildCount() > 0){
                    // check if the first item of the list is visible
                    boolean firstItemVisible = mListView.getFirstVisiblePosition() == 0;
                    // check if the top of the first item is visible
                    boolean topOfFirstItemVisible = mListView.getChildAt(0).getTop() == 0;
                    // enabling or disabling the refresh layout
                    enable = firstItemVisible && topOfFirstItemVisible;
                }
                mSwipeLayout.setEnabled(enable);
            }
        });
        // A null cursor asks for the first page.
        getUserFeedMedia(null);

        FontConfigurationManager.getCustomView(getActivity(), v);

        return v;
    }



    /**
     * Only the top button is handled. It jumps to row 0, then re-notifies and re-attaches the
     * adapter, which makes the list draw its rows again, the header included.
     */
    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.top_btn:
                if(mListView != null){
                    mListView.setSelection(0);
                }
                mListView.requestLayout();

                if(mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                    mListView.setAdapter(mAdapter);
                }
                break;
        }
    }

    /**
     * Header row holding the profile info and the three tabs. It is created in getView for
     * position 0 and then reused, so its listeners are attached once.
     */
    private MyProfileComponent myProfileComponent;

    /**
     * Swipe handler. It empties the list and the adapter's recorded rows, advances the generation,
     * reloads the selected source from its first page, then reloads the header's profile info. It
     * calls into mAdapter and, through getLoadMedia, myProfileComponent; both exist once a load
     * has succeeded and row 0 has been drawn, and onScroll keeps the gesture disabled until rows
     * are laid out.
     */
    @Override
    public void onRefresh() {

        mYouList.clear();
        mAdapter.init();
        mAdapter.notifyDataSetChanged();
        mLoadCount++;

        getLoadMedia(null);

        if (myProfileComponent != null) {
            myProfileComponent.loadInfo();
        }

    }
    /**
     * Created by the first successful load through setAdapter, so it stays null until then.
     */
    private YouAdapter mAdapter;
    /**
     * Creates and attaches the adapter only once; later pages reach the list through
     * notifyDataSetChanged on the same adapter.
     */
    private void setAdapter(){
        if(mAdapter == null) {
            mAdapter = new YouAdapter();
            mListView.setAdapter(mAdapter);
        }
    }

    /**
     * Restarts the list for a newly chosen tab. The tab listeners pass null so the new source
     * loads from its first page. Here the list is not notified directly; init does that after the
     * list has been emptied.
     */
    private void changeSelect(final String maxId) {
        mYouList.clear();
        mLoadCount++;

        if(mAdapter != null) {
            mAdapter.init();
        }

        getLoadMedia(maxId);
    }

    /**
     * Routes to the request for the tab stored in myProfileComponent, so it needs that component
     * to exist, which holds once row 0 has been drawn.
     */
    private void getLoadMedia(String maxId) {
        if(myProfileComponent.getSelectedMy() == My.FEED){
            getUserFeedMedia(maxId);
        } else if(myProfileComponent.getSelectedMy() == My.LIKE){
            getUserLikeMedia(maxId);
        } else {
            getUserPostMedia(maxId);
        }
    }

    /**
     * Feed request. The three loaders share one flow: capture the generation, drop stale
     * successes, and hide the spinner. When the result code is success and items exist, they
     * update isLastMedia, add the items and refresh the list. Both outcomes clear isSelectClick
     * and stop the swipe spinner.
     */
    private void getUserFeedMedia(final String maxId) {
        // Generation at request time, compared in success with the current mLoadCount.
        final int loadCount = mLoadCount;
        AppContext.getRepostService().getFeedMedia(maxId, AppContext.getAppPrefTokenOfAccount(), new Callback<MediaInfo>() {
            @Override
            public void success(MediaInfo mediaInfo, Response response) {
                // A stale answer returns before touching any view or flag, leaving the spinners
                // and isSelectClick for the newer request to reset.
                if (loadCount != mLoadCount) {
                    return;
                }
                BLog.d(TAG, "userInfo : " + mediaInfo);
                mProgressBar.setVisibility(ProgressBar.GONE);
                if(mediaInfo != null && ResultConstants.RESULT_CODE_SUCCESS.equals(mediaInfo.getResultCode())) {
                    if(mediaInfo.getMediaFeedDatas() != null){
                        List<MediaFeedData> result = mediaInfo.getMediaFeedDatas();
                        // Resets isLastMedia from whether this page is empty and hides the footer
                        // loading view before the items are added.
                        setLastMedia(result);
                        // No next cursor marks the final page: every item is added, including a
                        // trailing group of fewer than three, and isLastMedia stops further page
                        // requests. Otherwise appendYouList adds whole groups of three; for a page
                        // of 20 items, 18 are added and mMaxId becomes the 18th item's id.
                        if(mediaInfo.getPagination().getNextMaxId() == null){
                            isLastMedia = true;
                            mYouList.addAll(result);
                        } else {
                            appendYouList(result);
                        }
                        setAdapter();
                        mAdapter.notifyDataSetChanged();
                    }
                }

                // Reached on every current-generation answer, whatever its result code, so the
                // tabs become clickable again.
                isSelectClick = false;
                mSwipeLayout.setRefreshing(false);
            }

            // Failure does not compare generations. Setting isLastMedia to false lets the next
            // draw of the last row try loading again.
            @Override
            public void failure(RetrofitError error) {
                mProgressBar.setVisibility(ProgressBar.GONE);
                isLastMedia = false;
                mSwipeLayout.setRefreshing(false);
                isSelectClick = false;
            }
        });
    }

    /**
     * Liked-media request with the same flow as the feed, except that the end of data is detected
     * from the pagination's next URL rather than a max-id field.
     */
    private void getUserLikeMedia(final String maxId) {
        final int loadCount = mLoadCount;
        AppContext.getRepostService().getLikeMedia(maxId, AppContext.getAppPrefTokenOfAccount(), new Callback<MediaInfo>() {
            @Override
            public void success(MediaInfo mediaInfo, Response response) {
                if (loadCount != mLoadCount) {
                    return;
                }
                BLog.d(TAG, "userInfo : " + mediaInfo);
                mProgressBar.setVisibility(ProgressBar.GONE);
                if(mediaInfo != null && ResultConstants.RESULT_CODE_SUCCESS.equals(mediaInfo.getResultCode())) {
                    if(mediaInfo.getMediaFeedDatas() != null){
                        List<MediaFeedData> result = mediaInfo.getMediaFeedDatas();
                        setLastMedia(result);
                        // Shadows the maxId parameter. It only decides whether this is the last
                        // page; the cursor for the next request still comes from appendYouList.
                        String maxId = null;
                        try {
                            String nexturl = mediaInfo.getPagination().getNextUrl();
                            // Keeps the text after the last '='; a next URL ending in "id=123"
                            // yields "123". A null next URL throws, is caught and logged, and
                            // leaves maxId null, so the page counts as the last. A URL without '='
                            // gives index -1 + 1 = 0, the whole URL.
                            maxId = nexturl.substring(nexturl.lastIndexOf("=")+1);
                        } catch (Exception e) {
                            BLog.e(TAG,e);
                        }
                        BLog.d(TAG, "maxId : " + maxId);
                        if(maxId == null){
                            isLastMedia = true;
                            mYouList.addAll(result);
                        } else {
                            appendYouList(result);
                        }
                        setAdapter();
                        mAdapter.notifyDataSetChanged();
                    }
                }
                isSelectClick = false;
                mSwipeLayout.setRefreshing(false);
            }

            @Override
            public void failure(RetrofitError error) {
                mProgressBar.setVisibility(ProgressBar.GONE);
                isLastMedia = false;
                mSwipeLayout.setRefreshing(false);
                isSelectClick = false;
            }
        });
    }

    /**
     * The account's own posts, requested with the stored account id and following the same flow as
     * the feed request.
     */
    private void getUserPostMedia(final String maxId) {
        final int loadCount = mLoadCount;
        AppContext.getRepostService().getRecentMedia(
                AppContext.getAppPrefIdOfAccount(),
                maxId, AppContext.getAppPrefTokenOfAccount(), new Callback<MediaInfo>() {
            @Override
            public void success(MediaInfo mediaInfo, Response response) {
                if (loadCount != mLoadCount) {
                    return;
                }
                BLog.d(TAG, "userInfo : " + mediaInfo);
                mProgressBar.setVisibility(ProgressBar.GONE);
                if(mediaInfo != null && ResultConstants.RESULT_CODE_SUCCESS.equals(mediaInfo.getResultCode())) {
                    List<MediaFeedData> result = mediaInfo.getMediaFeedDatas();
                    if( result != null) {
                        setLastMedia(result);
                        if(mediaInfo.getPagination().getNextMaxId() == null){
                            isLastMedia = true;
                            mYouList.addAll(result);
                        } else {
                            appendYouList(result);
                        }
                        setAdapter();
                        mAdapter.notifyDataSetChanged();
                    }
                }
                isSelectClick = false;
                mSwipeLayout.setRefreshing(false);
            }

            @Override
            public void failure(RetrofitError error) {
                mProgressBar.setVisibility(ProgressBar.GONE);
                isLastMedia = false;
                mSwipeLayout.setRefreshing(false);
                isSelectClick = false;
            }
        });
    }

    /**
     * Maps mYouList to rows: row 0 is the profile header, and each further row shows up to three
     * items. It also drives paging, because drawing the last row starts the next request.
     */
    private class YouAdapter extends BaseAdapter{

        /**
         * The three thumbnail and type-icon views of one grid row, stored as that row's tag.
         */
        class ViewHolder{
            ImageView itemPhoto1;
            ImageView itemType1;
            ImageView itemPhoto2;
            ImageView itemType2;
            ImageView itemPhoto3;
            ImageView itemType3;
        }

        /**
         * Weak references to the drawn row views, keyed by position, so this map does not keep
         * rows alive. Emptied by init.
         */
        private final SparseArray<WeakReference<View>> viewArray;

        public YouAdapter(){
            viewArray = new SparseArray<WeakReference<View>>();
            viewArray.clear();
        }

        /**
         * Header plus ceil(n/3) item rows, never fewer than one row. For example, 0 items gives 1,
         * 3 items give 1+1 = 2, and 7 items give 3+1 = 4, with the last row holding one item.
         */
        @Override
        public int getCount(){
            int size = mYouList.size() / 3;
            if(mYouList.size() % 3 != 0){
                size++;
            }

            if(size < 1){
                size = 1;
            } else {
                size++;
            }
            BLog.d(TAG, "TOTAL SIZE : " + mYouList.size() + ", line count : " + size);
            return size;
        }

        /**
         * Rows are built from mYouList by position, so no item object or stable id is returned.
         */
        @Override
        public Object getItem(int i){
            return null;
        }

        @Override
        public long getItemId(int i){
            return 0;
        }

        /**
         * Item rows are inflated on every call instead of reusing convertView, so one row's hidden
         * type icons and click handlers do not carry into another.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup arg2){

            // Paging trigger, which only runs when the list is non-empty.
            if(mYouList.size() > 0) {
                BLog.d(TAG, "isLastMedia : " + isLastMedia);
                BLog.d(TAG, "position : " + (getCount() - 1 == position));
                // When the last row is drawn and the end is not reached, isLastMedia is set true
                // first, so repeated getView calls for that row do not start duplicate requests.
                // The callbacks then set it again from the result.
                if(!isLastMedia && getCount() - 1 == position){
                    isLastMedia = true;
                    //Read more posts
                    mLoadingView.setVisibility(LinearLayout.VISIBLE);
                    getLoadMedia(mMaxId);
                }
            }

            if(position == 0){
                // The header and its listeners are built on the first draw of row 0; later draws
                // return the same view.
                if(myProfileComponent == null) {
                    myProfileComponent = new MyProfileComponent(getActivity());

                    myProfileComponent.getmThreeSelectLeft().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            // Ignored while a tab switch is pending. Otherwise it shows the
                            // spinner, records FEED, highlights the left tab and dims the other
                            // two, then reloads from the first page.
                            if (isSelectClick == false) {
                                isSelectClick = true;
                                mProgressBar.setVisibility(ProgressBar.VISIBLE);
                                myProfileComponent.setSelectedMy(My.FEED);
                                myProfileComponent.getmThreeSelectLayout().setBackgroundResource(R.drawable.three_select_menu_left);
                                myProfileComponent.getmThreeSelectLeft().setTextColor(getResources().getColor(R.color.select_text_p));
                                myProfileComponent.getmThreeSelectMiddle().setTextColor(getResources().getColor(R.color.select_text_n));
                                myProfileComponent.getmThreeSelectRight().setTextColor(getResources().getColor(R.color.select_text_n));
                                changeSelect(null);
                            }
                        }
                    });
                    // Same as the left tab, but records LIKE and highlights the middle tab.
                    myProfileComponent.getmThreeSelectMiddle().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            if (isSelectClick == false) {
                                isSelectClick = true;
                                mProgressBar.setVisibility(ProgressBar.VISIBLE);
                                myProfileComponent.setSelectedMy(My.LIKE);
                                myProfileComponent.getmThreeSelectLayout().setBackgroundResource(R.drawable.three_select_menu_middle);
                                myProfileComponent.getmThreeSelectLeft().setTextColor(getResources().getColor(R.color.select_text_n));
                                myProfileComponent.getmThreeSelectMiddle().setTextColor(getResources().getColor(R.color.select_text_p));
                                myProfileComponent.getmThreeSelectRight().setTextColor(getResources().getColor(R.color.select_text_n));
                                changeSelect(null);
                            }
                        }
                    });
                    // Same as the left tab, but records POST and highlights the right tab.
                    myProfileComponent.getmThreeSelectRight().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            if (isSelectClick == false) {
                                isSelectClick = true;
                                mProgressBar.setVisibility(ProgressBar.VISIBLE);
                                myProfileComponent.setSelectedMy(My.POST);
                                myProfileComponent.getmThreeSelectLayout().setBackgroundResource(R.drawable.three_select_menu_right);
                                myProfileComponent.getmThreeSelectLeft().setTextColor(getResources().getColor(R.color.select_text_n));
                                myProfileComponent.getmThreeSelectMiddle().setTextColor(getResources().getColor(R.color.select_text_n));
                                myProfileComponent.getmThreeSelectRight().setTextColor(getResources().getColor(R.color.select_text_p));
                                changeSelect(null);
                            }
                        }
                    });
                    myProfileComponent.getmProfilePostButton().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {

                        }
                    });
                    // Opens the follow list for the signed-in account. It differs from the
                    // following button only in the isfollows extra, false here and true there.
                    myProfileComponent.getmProfileFollowersButton().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            Intent intent = new Intent(getActivity(), FollowListActivity.class);
                            intent.putExtra("isfollows", false);
                            intent.putExtra("userid", AppContext.getAppPrefIdOfAccount());
                            startActivity(intent);
                        }
                    });
                    myProfileComponent.getmProfileFollowingButton().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            Intent intent = new Intent(getActivity(), FollowListActivity.class);
                            intent.putExtra("isfollows", true);
                            intent.putExtra("userid", AppContext.getAppPrefIdOfAccount());
                            startActivity(intent);
                        }
                    });
                }

                convertView = myProfileComponent.getmView();
            } else {
                try {
                    // Inflated fresh with no parent. The finally block records the view in
                    // viewArray even if binding below throws, and the exception still propagates.
                    convertView = View.inflate(getActivity(), R.layout.main_you_listview_other_item, null);

                    final ViewHolder holder = new ViewHolder();
                    holder.itemPhoto1 = (ImageView) convertView.findViewById(R.id.media_iv_01);
                    holder.itemType1 = (ImageView) convertView.findViewById(R.id.media_type_iv_01);
                    holder.itemPhoto2 = (ImageView) convertView.findViewById(R.id.media_iv_02);
                    holder.itemType2 = (ImageView) convertView.findViewById(R.id.media_type_iv_02);
                    holder.itemPhoto3 = (ImageView) convertView.findViewById(R.id.media_iv_03);
                    holder.itemType3 = (ImageView) convertView.findViewById(R.id.media_type_iv_03);

                    // Each thumbnail becomes a square one third of the screen width.
                    holder.itemPhoto1.setLayoutParams(getLayoutParams(holder.itemPhoto1));
                    holder.itemPhoto2.setLayoutParams(getLayoutParams(holder.itemPhoto2));
                    holder.itemPhoto3.setLayoutParams(getLayoutParams(holder.itemPhoto3));

                    // Index of this row's first item: row 1 gives 0 and row 4 gives 9. The three
                    // slots use location, location+1 and location+2, each filled only if that
                    // index exists, so the last row can have empty slots.
                    int location = (position - 1) * 3;
                    if (mYouList.size() > location) {
                        final MediaFeedData mediaFeedData1 = mYouList.get(location);
                        imageLoader.displayImage(mediaFeedData1.getImages().getThumbnail().getImageUrl(), holder.itemPhoto1, options);

                        // Videos show the movie icon over the thumbnail; for every other type the
                        // icon view is hidden.
                        if (mediaFeedData1.getType().equals("video")) {
                            holder.itemType1.setBackgroundResource(R.drawable.icon_movie);
                        } else {
                            holder.itemType1.setVisibility(View.GONE);
                        }

                        // Opens DetailActivity with the item's fields as extras. The video URL is
                        // added only for videos and the caption only when one exists.
                        holder.itemPhoto1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(getActivity(), DetailActivity.class);
                                intent.putExtra("type", mediaFeedData1.getType());
                                intent.putExtra("mediaid", mediaFeedData1.getId());
                                intent.putExtra("userid", mediaFeedData1.getUser().getId());
                                intent.putExtra("profilepath",mediaFeedData1.getUser().getProfilePictureUrl());
                                if ("video".equals(mediaFeedData1.getType())) {
                                    intent.putExtra("videourl", mediaFeedData1.getVideos().getLowResolution().getUrl());
                                }
                                intent.putExtra("imageurl", mediaFeedData1.getImages().getStandardResolution().getImageUrl());
                                intent.putExtra("name", mediaFeedData1.getUser().getUserName());
                                intent.putExtra("userhaslike", mediaFeedData1.isUserHasLiked());
                                intent.putExtra("likes", mediaFeedData1.getLikes().getCount());
                                intent.putExtra("time", mediaFeedData1.getCreatedTime());
                                intent.putExtra("link", mediaFeedData1.getLink());

                                if (mediaFeedData1.getCaption() != null) {
                                    intent.putExtra("caption", mediaFeedData1.getCaption().getText());
                                }

                                getActivity().startActivity(intent);
                            }
                        });

                    }

                    // Second slot, bound the same way as the first for index location+1.
                    if (mYouList.size() > location + 1) {
                        final MediaFeedData mediaFeedData2 = mYouList.get(location + 1);
                        imageLoader.displayImage(mediaFeedData2.getImages().getThumbnail().getImageUrl(), holder.itemPhoto2, options);
                        if (mediaFeedData2.getType().equals("video")) {
                            holder.itemType2.setBackgroundResource(R.drawable.icon_movie);
                        } else {
                            holder.itemType2.setVisibility(View.GONE);
                        }

                        holder.itemPhoto2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(getActivity(), DetailActivity.class);
                                intent.putExtra("type", mediaFeedData2.getType());
                                intent.putExtra("mediaid", mediaFeedData2.getId());
                                intent.putExtra("userid", mediaFeedData2.getUser().getId());
                                intent.putExtra("profilepath",mediaFeedData2.getUser().getProfilePictureUrl());
                                if ("video".equals(mediaFeedData2.getType())) {
                                    intent.putExtra("videourl", mediaFeedData2.getVideos().getLowResolution().getUrl());
                                }
                                intent.putExtra("imageurl", mediaFeedData2.getImages().getStandardResolution().getImageUrl());
                                intent.putExtra("name", mediaFeedData2.getUser().getUserName());
                                intent.putExtra("userhaslike", mediaFeedData2.isUserHasLiked());
                                intent.putExtra("likes", mediaFeedData2.getLikes().getCount());
                                intent.putExtra("time", mediaFeedData2.getCreatedTime());
                                intent.putExtra("link", mediaFeedData2.getLink());

                                if (mediaFeedData2.getCaption() != null) {
                                    intent.putExtra("caption", mediaFeedData2.getCaption().getText());
                                }

                                getActivity().startActivity(intent);

                            }
                        });
                    }

                    // Third slot, bound the same way for index location+2.
                    if (mYouList.size() > location + 2) {
                        final MediaFeedData mediaFeedData3 = mYouList.get(location + 2);
                        imageLoader.displayImage(mediaFeedData3.getImages().getThumbnail().getImageUrl(), holder.itemPhoto3, options);

                        if (mediaFeedData3.getType().equals("video")) {
                            holder.itemType3.setBackgroundResource(R.drawable.icon_movie);
                        } else {
                            holder.itemType3.setVisibility(View.GONE);
                        }

                        holder.itemPhoto3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(getActivity(), DetailActivity.class);
                                intent.putExtra("type", mediaFeedData3.getType());
                                intent.putExtra("mediaid", mediaFeedData3.getId());
                                intent.putExtra("userid", mediaFeedData3.getUser().getId());
                                intent.putExtra("profilepath",mediaFeedData3.getUser().getProfilePictureUrl());
                                if ("video".equals(mediaFeedData3.getType())) {
                                    intent.putExtra("videourl", mediaFeedData3.getVideos().getLowResolution().getUrl());
                                }
                                intent.putExtra("imageurl", mediaFeedData3.getImages().getStandardResolution().getImageUrl());
                                intent.putExtra("name", mediaFeedData3.getUser().getUserName());
                                intent.putExtra("userhaslike", mediaFeedData3.isUserHasLiked());
                                intent.putExtra("likes", mediaFeedData3.getLikes().getCount());
                                intent.putExtra("time", mediaFeedData3.getCreatedTime());
                                intent.putExtra("link", mediaFeedData3.getLink());

                                if (mediaFeedData3.getCaption() != null) {
                                    intent.putExtra("caption", mediaFeedData3.getCaption().getText());
                                }

                                getActivity().startActivity(intent);

                            }
                        });
                    }

                    convertView.setTag(holder);
                }finally {
                    viewArray.put(position, new WeakReference<View>(convertView));
                }
            }

            return convertView;
        }

        /**
         * Changes the view's existing layout params in place to a square of screenWidth/3 (integer
         * division, so 1080 gives 360) and returns that same object.
         */
        private ViewGroup.LayoutParams getLayoutParams(ImageView imageView){
            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            params.width= AppContext.getScreenWidth()/3;
            params.height=AppContext.getScreenWidth()/3;
            return params;
        }

        /**
         * Forgets the recorded row views and redraws through the outer mAdapter field, which is
         * the adapter instance that setAdapter stores.
         */
        protected void init(){
            viewArray.clear();
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Called by every successful load before items are added. An empty page marks the end of the
     * data; a non-empty one clears the flag so paging can continue, unless the caller then finds
     * no next cursor. It also hides the footer loading view shown by the paging trigger.
     */
    private void setLastMedia(List<MediaFeedData> result) {
        BLog.d(TAG,"userInfo.size : " + result.size() +", result = "+result);
        isLastMedia = result.size() < 1? true : false;
        mLoadingView.setVisibility(LinearLayout.GONE);
    }

    /**
     * Serves both as the end-of-data marker and as the in-flight guard for paging. getView sets it
     * before a page request, setLastMedia and the no-cursor branch set it from the result, and
     * failure clears it so the request can be retried.
     */
    private boolean isLastMedia = false;

    /**
     * Adds whole groups of three from a page and moves mMaxId to the id of the last item added.
     * With 8 results size is 2, so items 0 to 5 are added and the cursor is the 6th item's id.
     * With fewer than 3 results nothing is added and mMaxId keeps its old value.
     */
    private void appendYouList(List<MediaFeedData> result) {

        int size = result.size() / 3;
        int count = 0;
        for(int i =0 ; i < size ; i++){
            for(int j = 0 ; j < 3 ; j++){
                mYouList.add(result.get(count++));
            }

            // Before the header exists, the full id of the last added item becomes the cursor, as
            // for FEED and POST.
            if (myProfileComponent ==  null) {
                if (i == size - 1) {
                    mMaxId = mYouList.get(mYouList.size() - 1).getId();
                }
            }  else {
                if (myProfileComponent.getSelectedMy() == My.FEED) {
                    if (i == size - 1) {
                        mMaxId = mYouList.get(mYouList.size() - 1).getId();
                    }
                } else if (myProfileComponent.getSelectedMy() == My.LIKE) {
                    if (i == size - 1) {
                        // For LIKE only the part before the first underscore is kept, so an id
                        // "123_456" gives "123".
                        mMaxId = mYouList.get(mYouList.size() - 1).getId().split("_")[0];
                    }
                } else if (myProfileComponent.getSelectedMy() == My.POST) {
                    if (i == size - 1) {
                        mMaxId = mYouList.get(mYouList.size() - 1).getId();
                    }
                }
            }
        }
    }
}
