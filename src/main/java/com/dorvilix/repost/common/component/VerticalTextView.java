/*
 * Only the value 90 changes layout and drawing; every other value behaves exactly as a plain
 * TextView, and the default is 0.
 */
package com.dorvilix.repost.common.component;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 세로 텍스트: a TextView that draws its text turned by 0 or 90 degrees.
 */
public class VerticalTextView extends TextView {

	private int mDegrees;

	public VerticalTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDegrees(int degrees) {
		mDegrees = degrees;
		// requestLayout is needed besides invalidate because the measured width and height swap
		// when turning to or from 90.
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mDegrees == 90) {
			super.onMeasure(heightMeasureSpec, widthMeasureSpec);
			// Text is measured as if laid out horizontally in the swapped space, then the result
			// is swapped: 200 wide by 40 high reports 40 by 200.
			setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mDegrees != 90) {
			super.onDraw(canvas);
			return;
		}
		TextPaint paint = getPaint();
		paint.setColor(getCurrentTextColor());
		paint.drawableState = getDrawableState();
		canvas.save();
		canvas.translate(getWidth(), 0);
		canvas.rotate(90);
		canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop());
		getLayout().draw(canvas);
		canvas.restore();
	}
}
