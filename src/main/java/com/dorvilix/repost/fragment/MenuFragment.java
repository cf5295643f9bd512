/*
 * Backs the sliding menu, whose four entries share, send a support e-mail, open the store listing,
 * or log out. Logging out asks for confirmation in a two-button dialog, then wipes the stored
 * account and web cookies and returns to the login screen.
 */
package com.dorvilix.repost.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.LinearLayout;

import com.dorvilix.repost.R;
import com.dorvilix.repost.activity.LoginActivity;
import com.dorvilix.repost.common.component.dialog.DefaultDialog;
import com.dorvilix.repost.common.core.AppContext;
import com.dorvilix.repost.common.utils.BLog;
import com.dorvilix.repost.common.utils.FontConfigurationManager;

public class MenuFragment extends Fragment implements View.OnClickListener{
	private final String TAG = MenuFragment.class.getSimpleName();
	private LinearLayout mSlidingMenuShareButton,  mSlidingMenuReportButton, mSlidingMenuRateButton, mSlidingMenuLogoutButton; //메뉴 버튼
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_menu, container, false);
		
		mSlidingMenuShareButton = (LinearLayout) v.findViewById(R.id.slidingmeneu_share_layout);
		mSlidingMenuReportButton = (LinearLayout) v.findViewById(R.id.slidingmeneu_report_layout);
		mSlidingMenuRateButton = (LinearLayout) v.findViewById(R.id.slidingmeneu_rate_layout);
		mSlidingMenuLogoutButton = (LinearLayout) v.findViewById(R.id.slidingmeneu_logout_layout);
		
		mSlidingMenuShareButton.setOnClickListener(this);
		mSlidingMenuReportButton.setOnClickListener(this);
		mSlidingMenuRateButton.setOnClickListener(this);
		mSlidingMenuLogoutButton.setOnClickListener(this);
		
		FontConfigurationManager.getCustomView(getActivity(), v);
		
		return v;
	}
	
	public void onClick(View v) {
		// Without an attached activity none of the intents or dialogs below can be started.
		if(getActivity() == null) 
			return;
		
		switch(v.getId()){
		case R.id.slidingmeneu_share_layout:
			Intent share = new Intent(Intent.ACTION_SEND);
			share.addCategory(Intent.CATEGORY_DEFAULT);
			share.putExtra(Intent.EXTRA_SUBJECT, "주제");
			share.putExtra(Intent.EXTRA_TEXT, "내용");
			share.putExtra(Intent.EXTRA_TITLE, "제목");
			share.setType("text/plain");
			// The chooser lets the user pick any app that accepts plain text.
			startActivity(Intent.createChooser(share, "Share"));
			break;
			
		case R.id.slidingmeneu_report_layout://문의 메일 보내기
			// The support e-mail is offered only while a network connection is present; otherwise
			// the tap does nothing.
			if(AppContext.isOnConnection()){
				Intent email = new Intent(Intent.ACTION_SEND);
				email.setType("plain/text");
				String[] receiver = new String[] {"help@support.example"};
				email.putExtra(Intent.EXTRA_EMAIL, receiver);
				email.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " " + getString(R.string.report_send_title));
				// Appends the device model, SDK level and app version name so support can see the
				// reporter's setup.
				email.putExtra(Intent.EXTRA_TEXT, getString(R.string.report_send_content) + "MODEL" + " : " + Build.MODEL + "\n" +
				"OS version" + " : " + Build.VERSION.SDK_INT + "\n" +
				"App version" + " : " + AppContext.getAppPackageInfo().versionName);
				startActivity(Intent.createChooser(email, "Contact Us"));
			}
			break;
		case R.id.slidingmeneu_rate_layout:
			try {
				// Opens the app's own store page by its package name.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+AppContext.getAppPackageInfo().packageName)));
			} catch (ActivityNotFoundException e) {
				BLog.e(TAG, e); // no store app
			}
			break;
		case R.id.slidingmeneu_logout_layout:
		    final DefaultDialog dialog = new DefaultDialog(getActivity(),
		                                                   getResources().getString(R.string.logout_message),
		                                                   getResources().getString(R.string.logout_ok),
		                                                   getResources().getString(R.string.logout_cancel));
		    if (!dialog.isShowing())
		        dialog.show();
		    
		    // The left button confirms and logs out; the right one only closes the dialog.
		    dialog.getLeftButton().setOnClickListener(new View.OnClickListener() {
		        @Override
		        public void onClick(View v) {
		            dialog.dismiss();
		            
		            logout();
		        }
		    });
		    dialog.getRightButton().setOnClickListener(new View.OnClickListener() {
		        @Override
		        public void onClick(View v) {
		            dialog.dismiss();
		        }
		    });
		    
			break;
		}
	}
	
	/*
	 * 계정 로그아웃 함수
	 */
	private void logout(){
	    AppContext.getAppPref("account").edit().clear().commit();
        
        // CookieSyncManager must be created before CookieManager on older Android versions.
        CookieSyncManager.createInstance(getActivity());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        
        startActivity(new Intent(getActivity(), LoginActivity.class));
        // Finishing this activity keeps Back from returning to the signed-out screen.
        getActivity().finish();
	}
}
