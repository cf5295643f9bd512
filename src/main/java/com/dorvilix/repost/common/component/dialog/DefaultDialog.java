/*
 * Shows a message dialog without a title and with up to two buttons. The constructor only stores
 * the message and button labels. onCreate runs when the dialog is first created or shown; it
 * inflates the layout and applies the stored strings, hiding any button whose label is null.
 * Callers use the getters afterwards to attach click handling to the buttons.
 */
package com.dorvilix.repost.common.component.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dorvilix.repost.R;
import com.dorvilix.repost.common.utils.FontConfigurationManager;

public class DefaultDialog extends Dialog {
	private TextView mMessageTextView;
	private Button   mLeftButton;
	private Button   mRightButton;

	private String mMessage = null;
	private String mButton1 = null;
	private String mButton2 = null;

	public DefaultDialog(Context context, String message, String button1, String button2) {
		super(context);

		mMessage = message;
		mButton1 = button1;
		mButton2 = button2;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature must be requested before setContentView adds content, or Android
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		setContentView(R.layout.dialog_default);

		mMessageTextView = (TextView) findViewById(R.id.default_message);
		mLeftButton = (Button) findViewById(R.id.default_button1);
		mRightButton = (Button) findViewById(R.id.default_button2);

		mMessageTextView.setText(mMessage);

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

		// Runs last, so the font helper gets the decor view after every text and visibility change
		// above.
		FontConfigurationManager.getCustomView(getContext(), getWindow().getDecorView());
	}

	/**
	 * Returns null until onCreate has run. A button whose label was null is still returned, with
	 * visibility GONE.
	 */
	public Button getLeftButton() {
		return mLeftButton;
	}

	public Button getRightButton() {
		return mRightButton;
	}
}
