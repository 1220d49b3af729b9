/*
 * A VideoView whose measured size is always whatever setDimensions last set, ignoring the layout's
 * constraints.
 */
package com.bradatra.secondscreen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class VideoViewCustom extends VideoView
{

	public VideoViewCustom(Context context)
	{
		super(context);
	}

	public VideoViewCustom(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	
	public VideoViewCustom(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	/**
	 * Both stay 0 until setDimensions runs, so the view measures 0 by 0 until then.
	 */
	private int mForceHeight  = 0;
	private int mForceWidth = 0;

	public void setDimensions(int w, int h)
	{
		this.mForceHeight = h;
		this.mForceWidth = w;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		setMeasuredDimension(mForceWidth, mForceHeight);
	}
}
