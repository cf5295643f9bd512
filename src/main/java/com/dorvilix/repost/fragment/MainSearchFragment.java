/*
 * Searches users or hashtags through the app's remote service and lists the results in a
 * pull-to-refresh list. A two-way toggle sets isSelectUsers, which decides which request
 * changeSelect sends, which list the adapter reads and which activity a row click opens. Each
 * search raises mSearchCount, and each callback compares it with the value it captured so that a
 * late answer cannot overwrite newer results. On success the callback fills the matching list and
 * installs a fresh adapter, which drops the per-position view cache built for the old rows.
 */
package com.dorvilix.repost.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorvilix.repost.R;
import com.dorvilix.repost.activity.SearchHashTagActivity;
import com.dorvilix.repost.activity.SearchUsersActivity;
import com.dorvilix.repost.api.constants.ResultConstants;
import com.dorvilix.repost.api.model.client.TagInfo;
import com.dorvilix.repost.api.model.client.UserInfo;
import com.dorvilix.repost.api.model.insta.tags.TagInfoData;
import com.dorvilix.repost.api.model.insta.users.feed.UserFeedData;
import com.dorvilix.repost.common.core.AppContext;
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

public class MainSearchFragment extends Fragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
	private final String TAG = MainSearchFragment.class.getSimpleName();
	private SearchAdapter mAdapter; //검색 화면 Adapter
	private TextView mSelectLeftButton, mSelectRightButton; //User or Hashtag 버튼
	private EditText mSearchEditview; //검색 텍스트 
	private ImageView mSearchButton; // 검색 버튼
	private ListView mSearchListView; // 검색 목록
	private ProgressBar mProgressBar; // 검색 로딩화면
	private LinearLayout mSelectLayout; // user or hashTag 검색 버튼 레이아웃
	private LinearLayout mLoadingView; // 로딩 이미지 레이아웃 
	private SwipeRefreshLayout mSwipeLayout; // 목록 리플레쉬
	private InputMethodManager imm;
	
	/**
	 * Built in onCreateView, so it must exist before any row with a profile image is drawn.
	 */
	protected DisplayImageOptions options; 
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private boolean isHangul = false; //한글 영어 지원 버튼 선택 변수 ( 현재 사용 안함 )
	private boolean isSelectUsers = true; // user or hashtag 검색 선택 변수 
	/**
	 * Example: a search for "a" captures 1, then "ab" raises it to 2; when the reply for "a"
	 * arrives, 1 != 2 and it is ignored.
	 */
	private int mSearchCount = 0; // grows with each search; answers to an older one are dropped
	private boolean isMediaLoading = false;
	
	private List<UserFeedData> mUsersList = new ArrayList<UserFeedData>();
	private List<TagInfoData> mHashTagList = new ArrayList<TagInfoData>();
	
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_main_search, container, false);
		
		final BitmapFactory.Options option = new BitmapFactory.Options();
		// Decodes subsampled bitmaps, and RGB_565 takes two bytes per pixel instead of four,
		// keeping the profile thumbnails in the list small in memory.
		option.inSampleSize = 5;
		options = new DisplayImageOptions.Builder()
		.decodingOptions(option)
		.showImageOnLoading(R.drawable.image_nomal_loader)
		.cacheOnDisk(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		
		imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		
		mSearchEditview = (EditText) v.findViewById(R.id.main_search_editview);
		mSearchButton = (ImageView) v.findViewById(R.id.main_search_button);
		mSelectLayout = (LinearLayout) v.findViewById(R.id.two_select_background);
		mSelectLeftButton = (TextView) v.findViewById(R.id.two_select_left_button);
		mSelectRightButton = (TextView) v.findViewById(R.id.two_select_right_button);
		mSwipeLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_container);
		mSearchListView = (ListView) v.findViewById(R.id.main_search_listview);
		mProgressBar = (ProgressBar) v.findViewById(R.id.main_search_progressbar);
		mLoadingView = (LinearLayout) v.findViewById(R.id.loading_layout);
		
		// Starts in user mode, matching the initial isSelectUsers = true.
		mSelectLayout.setBackgroundResource(R.drawable.two_select_menu_left);
		mSelectLeftButton.setText(getResources().getString(R.string.main_search_menu_user));
		mSelectRightButton.setText(getResources().getString(R.string.main_search_menu_tags));
		mSelectLeftButton.setTextColor(getResources().getColor(R.color.select_text_p));
		mSelectRightButton.setTextColor(getResources().getColor(R.color.select_text_n));
		
		mSearchButton.setOnClickListener(this);
		mSelectLeftButton.setOnClickListener(this);
		mSelectRightButton.setOnClickListener(this);
		
		setAdapter();
		
		mSwipeLayout.setOnRefreshListener(this);
		mSwipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
		
		// Swipe-to-refresh is turned on only while the list sits at its very top.
		mSearchListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				boolean enable = false;
				if(mSearchListView != null && mSearchListView.getChildCount() > 0){
					// Both checks are needed: position 0 can be partly scrolled off, so its
					// child's top must also be exactly 0.
					boolean firstItemVisible = (mSearchListView.getFirstVisiblePosition() == 0);
					boolean topOfFirstItemVisible = (mSearchListView.getChildAt(0).getTop() == 0);
					enable = firstItemVisible && topOfFirstItemVisible;
				}
				// With an empty list the flag stays false, so refresh cannot start until rows
				// exist.
				mSwipeLayout.setEnabled(enable);
			}
        });
		
		mSearchListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent;
				// The position indexes whichever list the current mode shows, the same list
				// getCount reported.
				if(isSelectUsers){
					intent = new Intent(getActivity(), SearchUsersActivity.class);
					intent.putExtra("profilename", mUsersList.get(position).getUserName());
					intent.putExtra("profileimage", mUsersList.get(position).getProfilePictureUrl());
					intent.putExtra("userid", mUsersList.get(position).getId());
				}else{
					intent = new Intent(getActivity(), SearchHashTagActivity.class);
					intent.putExtra("hashtag", mHashTagList.get(position).getTagName());
				}
				getActivity().startActivity(intent);
			}
        });
		
		//키보드 Enter 키 캐치 부분
		mSearchEditview.setOnKeyListener(new View.OnKeyListener(){
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key-down half is handled, so one Enter press starts one search.
				if(event.getAction() == KeyEvent.ACTION_DOWN){
					switch(keyCode){
					case KeyEvent.KEYCODE_ENTER:
						if(mSearchEditview.getText().toString().length() != 0)
							changeSelect(mSearchEditview.getText().toString());
						break;
					}
				}
				// Returning false leaves the key event to the EditText's own handling as well.
				return false;
			}
        });
		
		FontConfigurationManager.getCustomView(getActivity(), v);
		
		return v;
	}
	
	/*
	 * 검색 버튼 및 User / Hashtag 선택 버튼 처리
	 */
	public void onClick(View v) {
		// Every branch that searches first requires non-empty text, so an empty box never sends a
		// request.
		switch(v.getId()){
		case R.id.main_search_button: 		// 검색 버튼 선택
			if(mSearchEditview.getText().toString().length() != 0)
				changeSelect(mSearchEditview.getText().toString());
			break;
		case R.id.two_select_left_button:	// update User Action
			isSelectUsers = true;
			// A new adapter resets the view cache, since cached rows were inflated for the other
			// mode's layout.
			setAdapter(); // rows of the other mode go
			mSelectLayout.setBackgroundResource(R.drawable.two_select_menu_left);
			mSelectLeftButton.setTextColor(getResources().getColor(R.color.select_text_p));
			mSelectRightButton.setTextColor(getResources().getColor(R.color.select_text_n));
			if(mSearchEditview.getText().toString().length() != 0)
				changeSelect(mSearchEditview.getText().toString());
			break;
		case R.id.two_select_right_button:	// update Hashtag Action
			isSelectUsers = false;
			setAdapter();
			mSelectLayout.setBackgroundResource(R.drawable.two_select_menu_right);
			mSelectLeftButton.setTextColor(getResources().getColor(R.color.select_text_n));
			mSelectRightButton.setTextColor(getResources().getColor(R.color.select_text_p));
			if(mSearchEditview.getText().toString().length() != 0)
				changeSelect(mSearchEditview.getText().toString());
			break;
		}
	}

	/**
	 * Called by the swipe layout when the user pulls down at the top of the list.
	 */
	public void onRefresh() {
		mUsersList.clear();
		// The cache is cleared so rows are rebuilt rather than reused from the earlier results.
		mAdapter.adapterClear();
		mAdapter.notifyDataSetChanged();
		if(mSearchEditview.getText().toString().length() != 0)
			changeSelect(mSearchEditview.getText().toString());
		else
			mSwipeLayout.setRefreshing(false);
	}
	
	//Adapter 설정
	private void setAdapter(){
		// Each call creates an empty view cache; called on mode switch and after every successful
		// result so cached rows never outlive their data.
		mAdapter = new SearchAdapter();
		mSearchListView.setAdapter(mAdapter);
	}
	
	/*
	 * 선택한 메뉴에 맞는 리스트를 읽어오는 메소드
	 */
	private void changeSelect(String search){
		// Raised before the request is sent so the callback captures the new number.
		mSearchCount++;
		if(isSelectUsers){
			mUsersList.clear();
			getSearchUser(search);
		}else{
			mHashTagList.clear();
			getSearchHashTag(search);
		}
		// The list is cleared at once, so old rows disappear while the request is pending.
		mAdapter.notifyDataSetChanged();
	}
	
	/*
	 * 사용자 검색 결과 가져오는 함수
	 */
	private void getSearchUser(String searchUsers){
		// Captured per request; compared against the field when the reply arrives.
		final int searchCount = mSearchCount;
		AppContext.getRepostService().getUserSearch(searchUsers, AppContext.getAppPrefTokenOfAccount(), new Callback<UserInfo>() {
			public void success(UserInfo userInfo, Response response) {
				if(searchCount != mSearchCount)
					return;
				if(userInfo != null){
					// Results are added only when the result code matches and the data list is
					// present; otherwise the list stays empty.
					if(ResultConstants.RESULT_CODE_SUCCESS.equals(userInfo.getResultCode())){
						if(userInfo.getUserFeedDatas() != null){
							imm.hideSoftInputFromWindow(mSearchEditview.getWindowToken(), 0);
							
							mUsersList.addAll(userInfo.getUserFeedDatas());
							// Replacing the adapter both shows the new rows and discards the
							// per-position view cache.
							setAdapter();
						}
					}
				}
				// Reached on every non-stale reply, including a null or failed body, so the
				// spinner stops.
				mSwipeLayout.setRefreshing(false);
			}
			
			public void failure(RetrofitError error) {
				mSwipeLayout.setRefreshing(false);
			}
    	});
	}
	
	/*
	 * 해쉬태그 검색 결과 가져오는 함수
	 */
	private void getSearchHashTag(String searchHashTag){
		final int searchCount = mSearchCount;
		// Same flow as the user search, using the tag endpoint and the hashtag list.
		AppContext.getRepostService().getTagSearch(searchHashTag, AppContext.getAppPrefTokenOfAccount(), new Callback<TagInfo>() {
			public void success(TagInfo tagInfo, Response response) {
				if(searchCount != mSearchCount)
					return;
				if(tagInfo != null){
					if(ResultConstants.RESULT_CODE_SUCCESS.equals(tagInfo.getResultCode())){
						if(tagInfo.getTagInfoDatas() != null){
							imm.hideSoftInputFromWindow(mSearchEditview.getWindowToken(), 0);
							
							mHashTagList.addAll(tagInfo.getTagInfoDatas());
							setAdapter();
						}
					}
				}
				mSwipeLayout.setRefreshing(false);
			}
			
			public void failure(RetrofitError error) {
				mSwipeLayout.setRefreshing(false);
			}
    	});
	}
	
	/*
	 * 검색 결과 Adapter
	 */
	private class SearchAdapter extends BaseAdapter {
		
		/**
		 * Keeps one view per position; weak references let the system reclaim rows, after which
		 * getView inflates them again.
		 */
		private final SparseArray<WeakReference<View>> viewArray = new SparseArray<WeakReference<View>>();
		
		public int getCount() {
			if(isSelectUsers){
				return mUsersList.size();
			}else{
				return mHashTagList.size();
			}
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		// 현재 보여줄 화면
		public View getView(final int position, View mView, ViewGroup parent) {

			// A cached row is returned as is, ignoring the recycled view the list offers.
			if(viewArray != null && viewArray.get(position) != null){
				mView = viewArray.get(position).get();
				if(mView != null){
					return mView;
				}
			}
			
			try {
				final ViewHolder viewHolder;
				LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				
				if(isSelectUsers){
					mView = vi.inflate(R.layout.common_user_getview, null);
					viewHolder = new ViewHolder();
					
					viewHolder.itemProfile = (ImageView) mView.findViewById(R.id.common_user_getview_profile);
					viewHolder.itemFullName = (TextView) mView.findViewById(R.id.common_user_getview_fullname);
					viewHolder.itemUserName = (TextView) mView.findViewById(R.id.common_user_getview_username);
					
					mView.setTag(viewHolder);
					
					FontConfigurationManager.getCustomView(getActivity(), mView);
					
					viewHolder.itemFullName.setText(mUsersList.get(position).getFullName());
					viewHolder.itemUserName.setText(mUsersList.get(position).getUserName());
					
					imageLoader.displayImage(mUsersList.get(position).getProfilePictureUrl(), viewHolder.itemProfile, options);
					
				}else{
					mView = vi.inflate(R.layout.common_hashtag_getview, null);
					viewHolder = new ViewHolder();
					
					viewHolder.itemHashTagName = (TextView) mView.findViewById(R.id.common_hashtag_getview_name);
					viewHolder.itemHashTagCount = (TextView) mView.findViewById(R.id.common_hashtag_getview_count);
					
					mView.setTag(viewHolder);
					
					FontConfigurationManager.getCustomView(getActivity(), mView);
					
					viewHolder.itemHashTagName.setText("#" + mHashTagList.get(position).getTagName());
					viewHolder.itemHashTagCount.setText(mHashTagList.get(position).getMediaCount() + " photos");
				}
				
			} finally {
				// Runs in finally, so a row is cached even when filling it throws.
				viewArray.put(position, new WeakReference<View>(mView));
			}

			return mView;
		}
		
		private void adapterClear(){
			viewArray.clear();
		}
		
		/**
		 * One holder class serves both row layouts; only the fields for the current mode are set.
		 */
		class ViewHolder {
			ImageView itemProfile;
			TextView itemFullName;
			TextView itemUserName;
			
			TextView itemHashTagName;
			TextView itemHashTagCount;
		}
	}
}
