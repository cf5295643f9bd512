/*
 * Sign-in gate: a tap starts the Instagram sign-in screen for a result, and only a successful
 * result moves on to the main screen. Fonts are applied once the layout is inflated.
 */
package com.dorvilix.repost.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dorvilix.repost.R;
import com.dorvilix.repost.common.utils.FontConfigurationManager;
import com.dorvilix.repost.common.utils.ToastUtils;

/**
 * Sign-in screen: the button opens InstagramLoginActivity, whose result 1 means signed in and 2
 * means it failed.
 */
public class LoginActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		findViewById(R.id.login_button).setOnClickListener(this);
		// Runs after setContentView, since it walks the view tree that the layout has just
		// created.
		FontConfigurationManager.getCustomView(this, getWindow().getDecorView());
	}

	@Override
	public void onClick(View v) {
		startActivityForResult(new Intent(this, InstagramLoginActivity.class), 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other code, such as RESULT_CANCELED (0) when the sign-in screen is backed out of,
		// changes nothing.
		if (resultCode == 1) {
			startActivity(new Intent(this, MainFragmentActivity.class));
			// Finishing drops this screen from the back stack.
			finish();
		} else if (resultCode == 2) {
			ToastUtils.ToastShow(this, getString(R.string.login_fail));
		}
	}
}
