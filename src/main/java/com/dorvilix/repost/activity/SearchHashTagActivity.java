/*
 * Shows a scrolling grid of recent media for one hashtag, and opens a detail screen for any item
 * that is tapped. The tag comes from the launching intent's "hashtag" extra or from the query of a
 * "bprepost" scheme URI. onCreate builds the action bar and grid and asks for the first page.
 * After that, the adapter's getView asks for the next page when the last cell is drawn, and each
 * answer is appended to mediaFeedDatas. isMediaLoading gates those requests, and mRefreshCount
 * lets a pull-to-refresh ignore answers to requests made before it.
 */
package com.dorvilix.repost.activity;

import android.content.Context;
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.dorvilix.repost.R;
import com.dorvilix.repost.common.api.biz.DirectInstagramService;
import com.dorvilix.repost.common.api.core.ServiceHandler;
import com.dorvilix.repost.common.core.AppContext;
import com.dorvilix.repost.common.core.BaseApplication;
import com.dorvilix.repost.common.utils.BLog;
import com.dorvilix.repost.common.utils.FontConfigurationManager;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.jinstagram.entity.common.Pagination;
import org.jinstagram.entity.tags.TagMediaFeed;
import org.jinstagram.entity.users.feed.MediaFeedData;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SearchHashTagActivity extends SherlockActivity implements
		View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
	private final String TAG = SearchHashTagActivity.class.getSimpleName();

	private SwipeRefreshLayout mSwipeLayout;
	protected DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	private ImageView mMenuImageView;
	private TextView mTitleTextView;

	private GridView mHashTagGridView;
	private ProgressBar mProgressBar;
	private ImageView mTopButton;
	private SearchHashTagAdapter mAdapter;
	private LinearLayout mLoadingView;
	/**
	 * True while a next-page request is in flight or once paging has ended; getView only starts a
	 * request while this is false.
	 */
	private boolean isMediaLoading = false;

	private String mHashTagName;

	/**
	 * Items from every page received so far, in arrival order; both the adapter and the item click
	 * handler index into it by grid position.
	 */
	private List<MediaFeedData> mediaFeedDatas = new ArrayList<MediaFeedData>();
	/**
	 * Pagination cursor sent with each tag request; null asks for the first page, and onRefresh
	 * resets it to null.
	 */
	private String mMaxId;
	private int mRefreshCount = 0; // answers asked for before the last refresh are dropped

	@Override
	protected void onStart() {
		super.onStart();
		// Start and stop reports are paired with onStart and onStop so the analytics library can
		// measure visible time.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	@Override
	protected void onDestroy() {
		overridePendingTransition(R.anim.activity_right_in,
				R.anim.activity_right_out);
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.activity_left_in,
				R.anim.activity_left_out);
		// A sample size of 5 makes the decoder subsample, giving a much smaller bitmap than the
		// source image; with RGB_565 the thumbnails stay cheap in memory.
		BitmapFactory.Options option = new BitmapFactory.Options();
		option.inSampleSize = 5;
		options = new DisplayImageOptions.Builder()
				.decodingOptions(option)
				.showImageOnLoading(R.drawable.image_nomal_loader)
				.cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		intent = getIntent();
		if (intent != null) {
			if (intent.getExtras() != null) {
				mHashTagName = intent.getExtras().getString("hashtag");
			}
			// The URI is read after the extra, so when both are present the URI's tag wins.
			if (intent.getScheme() != null
					&& intent.getScheme().equals("bprepost")) {
				Uri uri = Uri.parse(intent.getData().toString()
						.replace("#", ""));
				if (uri != null) {
					mHashTagName = uri.getQueryParameter("hashtag");
				}
			}
		}

		setContentView(R.layout.activity_search_hashtag);

		// Sends one screen-view hit each time the activity is created.
		Tracker t = ((BaseApplication) getApplication())
				.getTracker(BaseApplication.TrackerName.APP_TRACKER);
		t.setScreenName("SearchHashTagActivity");
		t.send(new HitBuilders.AppViewBuilder().build());

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View customView = inflater.inflate(R.layout.actionbar_custom,
				null);

		customView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				(int) getResources().getDimension(R.dimen.actionbar_height)));
		mMenuImageView = (ImageView) customView
				.findViewById(R.id.actionbar_menu);
		mTitleTextView = (TextView) customView
				.findViewById(R.id.actionbar_title);
		mMenuImageView.setBackgroundResource(R.drawable.icon_back);
		mTitleTextView.setText("#" + mHashTagName);
		mMenuImageView.setOnClickListener(this);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setCustomView(customView);
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setHomeButtonEnabled(true);

		mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		mHashTagGridView = (GridView) findViewById(R.id.search_hashtag_gridview);
		mProgressBar = (ProgressBar) findViewById(R.id.search_users_progressbar);
		mTopButton = (ImageView) findViewById(R.id.top_btn);
		mLoadingView = (LinearLayout) findViewById(R.id.loading_layout);
		mAdapter = new SearchHashTagAdapter();
		mHashTagGridView.setAdapter(mAdapter);
		mTopButton.setOnClickListener(this);
		// mMaxId is still null here, so this request fetches the first page.
		getSearchHashTagRecentMedia();

		mSwipeLayout.setOnRefreshListener(this);
		mSwipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);

		mHashTagGridView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Refresh is enabled only when the first cell is visible with its top at exactly
				// 0. A downward drag in the middle of the grid therefore scrolls instead of
				// starting a refresh.
				boolean enable = false;
				if (mHashTagGridView != null
						&& mHashTagGridView.getChildCount() > 0) {
					// check if the first item of the list is visible
					boolean firstItemVisible = mHashTagGridView
							.getFirstVisiblePosition() == 0;
					// check if the top of the first item is visible
					boolean topOfFirstItemVisible = mHashTagGridView
							.getChildAt(0).getTop() == 0;
					// enabling or disabling the refresh layout
					enable = firstItemVisible && topOfFirstItemVisible;
				}
				mSwipeLayout.setEnabled(enable);
			}
		});

		mHashTagGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The position indexes mediaFeedDatas directly because the adapter's getItem
				// returns null. A "videourl" extra is added only for type "video", and a "caption"
				// extra only when a caption exists.
				Intent intent = new Intent(SearchHashTagActivity.this,
						DetailActivity.class);
				intent.putExtra("type", mediaFeedDatas.get(position).getType());
				intent.putExtra("mediaid", mediaFeedDatas.get(position).getId());
				intent.putExtra("userid", mediaFeedDatas.get(position)
						.getUser().getId());
				intent.putExtra("profilepath", mediaFeedDatas.get(position)
						.getUser().getProfilePictureUrl());
				if ("video".equals(mediaFeedDatas.get(position).getType())) {
					intent.putExtra("videourl", mediaFeedDatas.get(position)
							.getVideos().getLowResolution().getUrl());
				}
				intent.putExtra("imageurl", mediaFeedDatas.get(position)
						.getImages().getStandardResolution().getImageUrl());
				intent.putExtra("name", mediaFeedDatas.get(position).getUser()
						.getUserName());
				intent.putExtra("userhaslike", mediaFeedDatas.get(position)
						.isUserHasLiked());
				intent.putExtra("likes", mediaFeedDatas.get(position)
						.getLikes().getCount());
				intent.putExtra("time", mediaFeedDatas.get(position)
						.getCreatedTime());
				intent.putExtra("link", mediaFeedDatas.get(position).getLink());
				if (mediaFeedDatas.get(position).getCaption() != null) {
					intent.putExtra("caption",
							mediaFeedDatas.get(position).getCaption().getText());
				}
				startActivity(intent);
			}
		});
		FontConfigurationManager.getCustomView(this, getWindow().getDecorView());

	}

	/**
	 * Requests one page of up to "30" items after the mMaxId cursor. The callback appends the
	 * results, moves the cursor forward and clears the spinners.
	 */
	private void getSearchHashTagRecentMedia() {
		DirectInstagramService service = ServiceHandler
				.getHandler(DirectInstagramService.class);
		// Captures the refresh generation this request belongs to, so its answer can be checked
		// against the current one.
		final int refreshCount = mRefreshCount;
		service.getRecentMediaByTag(mHashTagName,
				AppContext.getAppPrefTokenOfAccount(), mMaxId, "30",
				new Callback<TagMediaFeed>() {
					@Override
					public void success(TagMediaFeed tagMediaFeed,
							Response response) {
						// Drops an answer to a request made before the last refresh, so old pages
						// are never appended to the list that onRefresh just cleared.
						if (refreshCount != mRefreshCount) {
							return;
						}
						BLog.d(TAG, "userInfo : " + tagMediaFeed);
						mProgressBar.setVisibility(View.GONE);
						if (tagMediaFeed != null) {
							List<MediaFeedData> mediaFeedDataList = tagMediaFeed
									.getData();
							if (mediaFeedDataList != null) {
								BLog.d(TAG, "userInfo.size : "
										+ mediaFeedDataList.size());
								// An empty page leaves isMediaLoading true, which stops getView
								// from asking again.
								if (mediaFeedDataList.size() != 0) {
									isMediaLoading = false;
								} else {
									isMediaLoading = true;
								}
								BLog.d(TAG, "result = " + tagMediaFeed);
								mLoadingView.setVisibility(View.GONE);
								mediaFeedDatas.addAll(mediaFeedDataList);
								if (mAdapter == null) {
									mAdapter = new SearchHashTagAdapter();
									mHashTagGridView.setAdapter(mAdapter);
								}
								mAdapter.notifyDataSetChanged();
								BLog.d(TAG, "mediaFeedDataList size "
										+ mediaFeedDatas.size());
								// Stores the cursor for the next page; when it is null there is no
								// next page, and the flag stays true so paging ends.
								mMaxId = getMaxTagId(tagMediaFeed);

								if (mMaxId == null) {
									isMediaLoading = true;
								}
							}
						}
						mSwipeLayout.setRefreshing(false);
					}

					@Override
					public void failure(RetrofitError error) {
						// Resetting the flag lets the next drawing of the last cell retry with the
						// same mMaxId.
						mProgressBar.setVisibility(View.GONE);
						mLoadingView.setVisibility(View.GONE);
						isMediaLoading = false;
						mSwipeLayout.setRefreshing(false);
					}

					// Returns the next max tag id from the feed's pagination, or null when the
					// feed carries no pagination.
					private String getMaxTagId(TagMediaFeed tagMediaFeed) {
						Pagination pagination = tagMediaFeed.getPagination();
						String nextMaxTagId = null;
						if (pagination != null) {
							nextMaxTagId = pagination.getNextMaxTagId();
						}
						return nextMaxTagId;
					}
				});
	}

	private Intent intent;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_menu:
			finish();
			break;
		// Jumps back to the first cell, hides this button, then re-attaches the adapter so the
		// grid rebuilds from the top.
		case R.id.top_btn:
			mTopButton.setVisibility(View.INVISIBLE);
			mHashTagGridView.setSelection(0);
			mHashTagGridView.requestLayout();
			mAdapter.notifyDataSetChanged();
			mHashTagGridView.setAdapter(mAdapter);
			break;
		default:
			break;
		}
	}

	private class SearchHashTagAdapter extends BaseAdapter {
		/**
		 * Holds the view built for each position through a weak reference. getView returns that
		 * view while it is still alive and ignores the recycled view passed in; an entry that has
		 * been collected is rebuilt.
		 */
		private final SparseArray<WeakReference<View>> viewArray = new SparseArray<WeakReference<View>>();

		public SearchHashTagAdapter() {
			viewArray.clear();
		}

		@Override
		public int getCount() {
			return mediaFeedDatas.size();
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
		public View getView(int position, View v, ViewGroup parent) {

			// Drawing the last cell while idle starts the next page. For example, with 30 items,
			// drawing position 29 sets the flag, shows the loading footer and sends a request with
			// the current mMaxId.
			if (mediaFeedDatas.size() > 0 && !isMediaLoading
					&& mediaFeedDatas.size() - 1 == position) {
				isMediaLoading = true;
				mLoadingView.setVisibility(View.VISIBLE);
				BLog.d(TAG, "maxId : " + mMaxId);
				getSearchHashTagRecentMedia();
			}

			// This check comes after the paging trigger, so a cached view for the last position
			// still starts the next fetch.
			if (viewArray != null && viewArray.get(position) != null) {
				v = viewArray.get(position).get();
				if (v != null) {
					return v;
				}
			}

			try {
				v = View.inflate(SearchHashTagActivity.this,
						R.layout.common_like_getview, null);
				ViewHolder holder = new ViewHolder();

				holder.itemPhoto = (ImageView) v
						.findViewById(R.id.common_like_getview_image);
				holder.itemType = (ImageView) v
						.findViewById(R.id.common_like_getview_type);
				ViewGroup.LayoutParams params = holder.itemPhoto
						.getLayoutParams();

				// Each photo is square, one third of the screen width on each side.
				params.width = AppContext.getScreenWidth() / 3;
				params.height = AppContext.getScreenWidth() / 3;
				holder.itemPhoto.setLayoutParams(params);
				v.setTag(holder);
				// Video items show the movie icon; for any other type the icon view is hidden.
				if (mediaFeedDatas.get(position).getType().equals("video")) {
					holder.itemType.setBackgroundResource(R.drawable.icon_movie);
				} else {
					holder.itemType.setVisibility(View.GONE);
				}

				imageLoader.displayImage(mediaFeedDatas.get(position)
						.getImages().getThumbnail().getImageUrl(),
						holder.itemPhoto, options);

			} finally {
				// Stored in finally, so the entry is written even when building the cell throws;
				// the exception still propagates to the caller.
				viewArray.put(position, new WeakReference<View>(v));
			}

			return v;
		}

		class ViewHolder {
			ImageView itemPhoto;
			ImageView itemType;
		}

		/**
		 * Drops every cached cell so views built for the old data are not returned for the same
		 * positions after a refresh.
		 */
		private void adapterClear() {
			viewArray.clear();
			notifyDataSetChanged();
		}

	}

	@Override
	public void onRefresh() {
		// The generation is bumped before the list is cleared, so any answer still in flight is
		// ignored. The cursor is reset so the new request fetches the first page, and the list is
		// cleared before the adapter is notified so getCount returns 0.
		mMaxId = null;
		mRefreshCount++;
		mediaFeedDatas.clear();
		mAdapter.adapterClear();
		getSearchHashTagRecentMedia();
	}

}
