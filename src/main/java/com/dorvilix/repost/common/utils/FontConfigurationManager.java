/*
 * Loads the typeface once into a static field, from the application context so no activity is
 * held, then applies it by a depth-first walk.
 */
package com.dorvilix.repost.common.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 앱 폰트: puts the one typeface from assets on every TextView under a view.
 */
public class FontConfigurationManager {

	private static final String FONT_PATH = "fonts/DejaVuSans.ttf";

	private static Typeface sTypeface;

	public static void getCustomView(Context context, View view) {
		if (view == null) {
			return;
		}
		if (sTypeface == null) {
			sTypeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), FONT_PATH);
		}
		setTypeface(view);
	}

	private static void setTypeface(View view) {
		// TextView is tested first; subclasses such as Button and EditText get the font too, and
		// other leaf views are skipped.
		if (view instanceof TextView) {
			((TextView) view).setTypeface(sTypeface);
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				setTypeface(group.getChildAt(i));
			}
		}
	}
}
