package com.bradatra.secondscreen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView in a landscape box of 3:2, the proportion of the home cover flow's covers: its
 * height is two thirds of its width. The drawable it is given is kept as it is (callers read it
 * back as a BitmapDrawable).
 */
public class BoxImageView extends ImageView {

	public BoxImageView(Context context) {
		super(context);
	}

	public BoxImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BoxImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = getMeasuredWidth();
		setMeasuredDimension(width, (width * 2) / 3);
	}
}
