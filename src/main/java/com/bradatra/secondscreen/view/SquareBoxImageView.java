package com.bradatra.secondscreen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that takes the largest square the space given to it holds: its width, or less when
 * the height it may have is shorter.
 */
public class SquareBoxImageView extends ImageView {

	public SquareBoxImageView(Context context) {
		super(context);
	}

	public SquareBoxImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SquareBoxImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int side = getMeasuredWidth();
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
			side = Math.min(side, MeasureSpec.getSize(heightMeasureSpec));
		}
		setMeasuredDimension(side, side);
	}
}
