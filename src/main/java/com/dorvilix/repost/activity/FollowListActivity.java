/*
 * Shows either the accounts a user follows or the accounts that follow that user, and pages
 * through them. onCreate reads the "isfollows" and "userid" extras, sets up the views and calls
 * getDataLoad. getDataLoad asks for the first page when mNextUrl is null and for the next page
 * otherwise, and its callbacks append each page to mUsersList, which the adapter reads by
 * position. The adapter asks for the next page when the last row is drawn, using isMediaLoading as
 * the guard it shares with the callbacks. Pull-to-refresh clears the list, the next URL and the
 * cached rows, and then starts again from the first page.
 */
package com.dorvilix.repost.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.dorvilix.repost.R;
import com.dorvilix.repost.api.constants.ResultConstants;
import com.dorvilix.repost.api.model.client.UserInfo;
import com.dorvilix.repost.api.model.insta.users.feed.UserFeedData;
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

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FollowListActivity extends SherlockActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

	private final String TAG = FollowListActivity.class.getSimpleName();
	private ProgressBar mProgressBar;
	private LinearLayout mLoadingView;
	private ImageView mMenuImageView;
	private TextView mTitleTextView;
	private FollowAdapter mAdapter;
	private ListView mFollowListView;
	private SwipeRefreshLayout mSwipeLayout;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private Intent intent;
	/**
	 * Picks the following endpoints when true and the followers endpoints when false; it stays
	 * true if no intent is read.
	 */
	private boolean isFollows = true;
	/**
	 * mNextUrl is taken from each page's pagination; while it is null the next request asks for
	 * page one.
	 */
	private String mUserId, mNextUrl;
	/**
	 * While true, getView starts no more paging; it is true during a request and after the list is
	 * known to have ended.
	 */
	private boolean isMediaLoading = false;

	/**
	 * Backing data for the adapter and for item clicks, in the order the pages arrived.
	 */
	private List<UserFeedData> mUsersList = new ArrayList<UserFeedData>();
	protected DisplayImageOptions options;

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
		// Plays the right-side slide on leaving, the counterpart of the left-side slide set in
		// onCreate.
		overridePendingTransition(R.anim.activity_right_in, R.anim.activity_right_out);
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);


		BitmapFactory.Options option = new BitmapFactory.Options();
		// Subsamples profile images while decoding, so a 500-pixel-wide image comes out near 100
		// pixels wide; the decoder may round the factor down to a power of two, which gives 4.
		option.inSampleSize = 5;

		// Shows a placeholder while loading and caches images on disk; RGB_565 uses 2 bytes per
		// pixel instead of 4.
		options = new DisplayImageOptions.Builder().decodingOptions(option).showImageOnLoading(R.drawable.image_nomal_loader).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();

		intent = getIntent();

		// getExtras() is read without a null check, so callers must supply the extras bundle with
		// "isfollows" and "userid".
		if (intent != null) {
			isFollows = intent.getExtras().getBoolean("isfollows");
			mUserId = intent.getExtras().getString("userid");
		}

		setContentView(R.layout.activity_followlist);

		// Google Analytics
		Tracker t = ((BaseApplication) getApplication()).getTracker(BaseApplication.TrackerName.APP_TRACKER);
		t.setScreenName(FollowListActivity.class.getSimpleName());
		t.send(new HitBuilders.AppViewBuilder().build());

		LayoutInflater inflator = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflator.inflate(R.layout.actionbar_custom, null);

		// A view inflated without a parent has no layout params, so it is given full width and the
		// action bar height here.
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.actionbar_height)));

		mMenuImageView = (ImageView) view.findViewById(R.id.actionbar_menu);
		mTitleTextView = (TextView) view.findViewById(R.id.actionbar_title);

		mMenuImageView.setBackgroundResource(R.drawable.icon_back);
		mMenuImageView.setOnClickListener(this);

		if (isFollows) {
			mTitleTextView.setText(getResources().getString(R.string.my_profile_following));
		} else {
			mTitleTextView.setText(getResources().getString(R.string.my_profile_followers));
		}

		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setCustomView(view);
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setHomeButtonEnabled(true);

		mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);// refresh

		mFollowListView = (ListView) findViewById(R.id.follow_listview);
		mProgressBar = (ProgressBar) findViewById(R.id.follow_progressbar);
		mLoadingView = (LinearLayout) findViewById(R.id.loading_layout);

		// The first load starts with mNextUrl still null, so it asks for page one.
		getDataLoad();

		mSwipeLayout.setOnRefreshListener(this);
		mSwipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);

		mFollowListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				boolean enable = false;
				if (mFollowListView != null && mFollowListView.getChildCount() > 0) {
					// check if the first item of the list is visible
					boolean firstItemVisible = mFollowListView.getFirstVisiblePosition() == 0;
					// check if the top of the first item is visible
					boolean topOfFirstItemVisible = mFollowListView.getChildAt(0).getTop() == 0;
					// enabling or disabling the refresh layout
					enable = firstItemVisible && topOfFirstItemVisible;
				}
				mSwipeLayout.setEnabled(enable);
			}
		});

		mFollowListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(FollowListActivity.this, SearchUsersActivity.class);
				intent.putExtra("profilename", mUsersList.get(position).getUserName());
				intent.putExtra("profileimage", mUsersList.get(position).getProfilePictureUrl());
				intent.putExtra("userid", mUsersList.get(position).getId());
				startActivity(intent);
			}
		});

		FontConfigurationManager.getCustomView(FollowListActivity.this, getWindow().getDecorView());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.actionbar_menu:
				finish();
				break;
			default:
				break;
		}
	}

	@Override
	public void onRefresh() {
		mUsersList.clear();
		mNextUrl = null;
		if (mAdapter != null) {
			mAdapter.adapterClear();
			mAdapter.notifyDataSetChanged();
		}
		getDataLoad();
	}

	/**
	 * Sends the request for the chosen list and page; only the callbacks change mUsersList, the
	 * adapter and the spinners.
	 */
	private void getDataLoad() {
		if (AppContext.isOnConnection()) {
			// 팔로잉 팔로우 통신
			if (isFollows) {
				Callback<UserInfo> callback = new Callback<UserInfo>() {
					@Override
					public void success(UserInfo userInfo, Response response) {
						BLog.d(TAG, "userInfo : " + userInfo);
						mProgressBar.setVisibility(View.GONE);
						// An unsuccessful code or a null list only hides the progress bar and
						// stops the refresh, leaving isMediaLoading and the list as they were.
						if(userInfo != null && userInfo.getResultCode().equals(ResultConstants.RESULT_CODE_SUCCESS) && userInfo.getUserFeedDatas() != null){
							BLog.d(TAG, "userInfo.size : " + userInfo.getUserFeedDatas().size());
							mNextUrl = userInfo.getPagination() == null ? null : userInfo.getPagination().getNextUrl();
							// A page with fewer than 45 users counts as the last one: 30 users
							// sets the flag true and stops paging, while 45 leaves it false. An
							// empty page leaves the flag unchanged unless there is no next URL.
							if (userInfo.getUserFeedDatas().size() != 0) {
								if (userInfo.getUserFeedDatas().size() < 45) {
									isMediaLoading = true;
								} else {
									isMediaLoading = false;
								}
							}
							// with no next_url the list has ended
							if (mNextUrl == null) {
								isMediaLoading = true;
							}
							BLog.d(TAG, "result = " + userInfo.getUserFeedDatas());
							mLoadingView.setVisibility(View.GONE);
							// Appends, so earlier pages stay; onRefresh is what empties the list
							// first.
							mUsersList.addAll(userInfo.getUserFeedDatas());
							// The adapter is created after the first successful page, so the list
							// has no adapter before then.
							if (mAdapter == null) {
								mAdapter = new FollowAdapter();
								mFollowListView.setAdapter(mAdapter);
							}
							mAdapter.notifyDataSetChanged();
						}
						mSwipeLayout.setRefreshing(false);
					}

					@Override
					public void failure(RetrofitError error) {
						mProgressBar.setVisibility(View.GONE);
						mLoadingView.setVisibility(View.GONE);
						isMediaLoading = false;
						mSwipeLayout.setRefreshing(false);
					}
				};
				// A stored next URL selects the "more" call; otherwise the first page is asked for
				// by user id.
				if (mNextUrl == null) {
					AppContext.getRepostService().getFollows(mUserId, AppContext.getAppPrefTokenOfAccount(), callback);
				} else {
					AppContext.getRepostService().getFollowsMore(mNextUrl, AppContext.getAppPrefTokenOfAccount(), callback);
				}
			} else {

				// Same handling as the following callback above; only the endpoints used below
				// differ.
				Callback<UserInfo> callback = new Callback<UserInfo>() {
					@Override
					public void success(UserInfo userInfo, Response response) {
						BLog.d(TAG, "userInfo : " + userInfo);
						BLog.d(TAG, "response : " + response);
						mProgressBar.setVisibility(View.GONE);
						if(userInfo != null && userInfo.getResultCode().equals(ResultConstants.RESULT_CODE_SUCCESS) && userInfo.getUserFeedDatas() != null){
							BLog.d(TAG, "userInfo.size : " + userInfo.getUserFeedDatas().size());
							mNextUrl = userInfo.getPagination() == null ? null : userInfo.getPagination().getNextUrl();
							if (userInfo.getUserFeedDatas().size() != 0) {
								if (userInfo.getUserFeedDatas().size() < 45) {
									isMediaLoading = true;
								} else {
									isMediaLoading = false;
								}
							}
							// with no next_url the list has ended
							if (mNextUrl == null) {
								isMediaLoading = true;
							}
							BLog.d(TAG, "result = " + userInfo.getUserFeedDatas());
							mLoadingView.setVisibility(View.GONE);
							mUsersList.addAll(userInfo.getUserFeedDatas());
							if (mAdapter == null) {
								mAdapter = new FollowAdapter();
								mFollowListView.setAdapter(mAdapter);
							}
							mAdapter.notifyDataSetChanged();
						}
						mSwipeLayout.setRefreshing(false);
					}

					@Override
					public void failure(RetrofitError error) {
						mProgressBar.setVisibility(View.GONE);
						mLoadingView.setVisibility(View.GONE);
						isMediaLoading = false;
						mSwipeLayout.setRefreshing(false);
					}
				};
				// Same page choice as for the following list: the first page by user id, later
				// pages by the stored next URL.
				if (mNextUrl == null) {
					AppContext.getRepostService().getFollowedBy(mUserId, AppContext.getAppPrefTokenOfAccount(), callback);
				} else {
					AppContext.getRepostService().getFollowedByMore(mNextUrl, AppContext.getAppPrefTokenOfAccount(), callback);
				}
			}

		} else {
			// offline nothing is asked, so nothing would stop the spinners
			mProgressBar.setVisibility(View.GONE);
			mLoadingView.setVisibility(View.GONE);
			// Resets the flag so that paging can start again once the device is back online.
			isMediaLoading = false;
			mSwipeLayout.setRefreshing(false);
		}

	}

	/**
	 * FollowAdapter reads mUsersList directly and caches each row view by position in a weak
	 * reference.
	 */
	private class FollowAdapter extends BaseAdapter {

		/**
		 * Maps position to row view; once the garbage collector clears a reference, that row is
		 * built again. convertView is never reused.
		 */
		private final SparseArray<WeakReference<View>> viewArray = new SparseArray<WeakReference<View>>();

		public FollowAdapter() {
			viewArray.clear();
		}

		@Override
		public int getCount() {
			return mUsersList.size();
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Drawing the last row starts the next page: with 45 users, drawing position 44 does
			// it. The flag is set before getDataLoad so that redrawing the same row sends no
			// second request.
			if (mUsersList.size() > 0 && !isMediaLoading) {
				if (mUsersList.size() - 1 == position) {
					isMediaLoading = true;
					mLoadingView.setVisibility(View.VISIBLE);
					getDataLoad();
				}
			}
			if (viewArray != null) {
				// A cached view is returned without rebinding, so the cache must be cleared
				// whenever the user at a position changes, as onRefresh does.
				if (viewArray.get(position) != null) {
					convertView = viewArray.get(position).get();
					if (convertView != null) {
						return convertView;
					}
				}
			}
			ViewHolder holder;
			// The finally block stores the view even if binding throws.
			try {
				convertView = View.inflate(FollowListActivity.this, R.layout.common_user_getview, null);
				holder = new ViewHolder();
				holder.itemProfile = (ImageView) convertView.findViewById(R.id.common_user_getview_profile);
				holder.itemFullName = (TextView) convertView.findViewById(R.id.common_user_getview_fullname);
				holder.itemUserName = (TextView) convertView.findViewById(R.id.common_user_getview_username);

				FontConfigurationManager.getCustomView(FollowListActivity.this, convertView);

				convertView.setTag(holder);

				holder.itemFullName.setText(mUsersList.get(position).getFullName());
				holder.itemUserName.setText(mUsersList.get(position).getUserName());
				// Loads the picture asynchronously into the row's image view with the options
				// built in onCreate.
				imageLoader.displayImage(mUsersList.get(position).getProfilePictureUrl(), holder.itemProfile, options);
			} finally {
				viewArray.put(position, new WeakReference<View>(convertView));
			}

			return convertView;
		}

		class ViewHolder {
			ImageView itemProfile;
			TextView itemFullName, itemUserName;

		}

		/**
		 * Only forgets cached row views; the data list is cleared by the caller.
		 */
		private void adapterClear() {
			viewArray.clear();
		}

	}
}
