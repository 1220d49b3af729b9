/*
 * Draws the image clipped to a rounded rectangle that covers the whole view, rebuilt on each draw
 * so it follows size changes. The corner radius is 10 dp, converted to pixels once at construction
 * from the display density.
 */
package com.bradatra.secondscreen.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose picture is drawn with rounded corners (clipped, so the drawable itself is kept
 * as it is given).
 */
public class RoundedImageView extends ImageView {

	private static final int RADIUS_DP = 10;

	private final Path clip = new Path();
	private final RectF bounds = new RectF();
	private float radius;

	public RoundedImageView(Context context) {
		super(context);
		init();
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// Converts dp to pixels: at density 2.0 the radius is 10 × 2.0 = 20 px.
		radius = RADIUS_DP * getResources().getDisplayMetrics().density;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		bounds.set(0, 0, getWidth(), getHeight());
		// The path object is reused across draws, so it must be emptied first; without the reset
		// each draw would add another rounded rectangle to it.
		clip.reset();
		clip.addRoundRect(bounds, radius, radius, Path.Direction.CW);
		// Saving before clipping and restoring afterwards keeps the clip from applying to anything
		// drawn later on the same canvas.
		canvas.save();
		canvas.clipPath(clip);
		super.onDraw(canvas);
		canvas.restore();
	}
}
