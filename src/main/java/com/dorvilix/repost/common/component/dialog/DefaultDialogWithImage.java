/*
 * Works like the plain message dialog, with an optional title, image and impact line as well.
 * Every optional part is stored by the constructor and applied in onCreate. A part is hidden
 * instead of filled when its value is the "absent" marker: null for the strings, 0 for the image
 * resource. The message is always set, and the two buttons are exposed through getters once the
 * dialog has been created.
 */
package com.dorvilix.repost.common.component.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvilix.repost.R;
import com.dorvilix.repost.common.utils.FontConfigurationManager;

public class DefaultDialogWithImage extends Dialog {
	private TextView  mTitleTextView;
	private TextView  mMessageTextView;
	private TextView  mImpactTextView;
	private ImageView mImageImageView;
	private Button    mLeftButton;
	private Button    mRightButton;

	private String mTitle    = null;
	private String mMessage  = null;
	private String mImpact   = null;
	/**
	 * A value of 0 means "no image". Android never assigns 0 as a resource id, so it cannot clash
	 * with a real drawable.
	 */
	private int    mImageResId = 0;
	private String mButton1  = null;
	private String mButton2  = null;

	public DefaultDialogWithImage(Context context, String title, String message, String impact, int imageResId, String button1, String button2) {
		super(context);

		mTitle      = title;
		mMessage    = message;
		mImpact     = impact;
		mImageResId = imageResId;
		mButton1    = button1;
		mButton2    = button2;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView; requesting a window feature after content has been
		// added throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		setContentView(R.layout.dialog_default_with_image);

		// These ids must exist in dialog_default_with_image; a missing id gives null here and a
		// NullPointerException on the first use below.
		mTitleTextView   = (TextView) findViewById(R.id.default_title);
		mMessageTextView = (TextView) findViewById(R.id.default_message);
		mImpactTextView  = (TextView) findViewById(R.id.default_impact);
		mImageImageView  = (ImageView) findViewById(R.id.default_image);
		mLeftButton      = (Button) findViewById(R.id.default_button1);
		mRightButton     = (Button) findViewById(R.id.default_button2);

		// A null title is hidden with GONE rather than left blank, so it takes no space in the
		// layout.
		if(mTitle == null) {
			mTitleTextView.setVisibility(View.GONE);
		} else {
			mTitleTextView.setText(mTitle);
		}

		mMessageTextView.setText(mMessage);

		// For example, passing 0 hides the ImageView, while a drawable id loads that drawable
		// synchronously through setImageResource.
		if (mImageResId == 0) {
			mImageImageView.setVisibility(View.GONE);
		} else {
			mImageImageView.setImageResource(mImageResId);
		}

		if (mImpact == null) {
			mImpactTextView.setVisibility(View.GONE);
		} else {
			mImpactTextView.setText(mImpact);
		}

		// Each button is handled on its own, so passing only button2 leaves a single right-hand
		// button.
		if(mButton1 != null) {
			mLeftButton.setText(mButton1);
		} else {
			mLeftButton.setVisibility(View.GONE);
		}

		if (mButton2 != null) {
			mRightButton.setText(mButton2);
		} else {
			mRightButton.setVisibility(View.GONE);
		}

		// Called after all views are filled and shown or hidden, so the helper sees the final view
		// tree.
		FontConfigurationManager.getCustomView(getContext(), getWindow().getDecorView());
	}

	/**
	 * Null until onCreate has run; attach listeners after show().
	 */
	public Button getLeftButton() {
		return mLeftButton;
	}

	public Button getRightButton() {
		return mRightButton;
	}
}
