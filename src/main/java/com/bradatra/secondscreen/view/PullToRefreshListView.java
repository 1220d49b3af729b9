package com.bradatra.secondscreen.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * ListView that refreshes when it is pulled down past its top. The pull opens a band above the
 * first row with a hint; releasing it past the band's height calls the OnRefreshListener and
 * keeps the band, saying it loads, until onRefreshComplete. The band is top padding, not a
 * header row, so click positions, item counts and the caller's own OnScrollListener are those
 * of the adapter alone.
 */
public class PullToRefreshListView extends ListView {

	public static interface OnRefreshListener {
		public void onRefresh();
	}

	// The band opens at half the finger's travel.
	private static final float PULL_RESISTANCE = 2f;
	private static final int BAND_DP = 60;

	private OnRefreshListener onRefreshListener;
	private Paint hintPaint;
	private int bandHeight;
	private int basePaddingTop;
	private float startY = -1;
	private int pulled = 0;
	private boolean refreshing = false;

	public PullToRefreshListView(Context context) {
		super(context);
		init();
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		float density = getResources().getDisplayMetrics().density;
		bandHeight = (int) (BAND_DP * density);
		basePaddingTop = getPaddingTop();
		hintPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		hintPaint.setColor(Color.GRAY);
		hintPaint.setTextSize(14 * density);
		hintPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	/**
	 * Closes the band. Callers call it on a timer rather than when their data arrives, so it may
	 * come at any time, also when no refresh is running.
	 */
	public void onRefreshComplete() {
		refreshing = false;
		setPulled(0);
	}

	private boolean isAtTop() {
		if (getFirstVisiblePosition() > 0) {
			return false;
		}
		View first = getChildAt(0);
		return first == null || first.getTop() >= getPaddingTop();
	}

	private void setPulled(int distance) {
		if (distance == pulled) {
			return;
		}
		pulled = distance;
		setPadding(getPaddingLeft(), basePaddingTop + distance, getPaddingRight(), getPaddingBottom());
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startY = isAtTop() ? event.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (refreshing) {
				break;
			}
			// A drag that began lower in the list starts pulling once the list reaches its top.
			if (startY < 0) {
				if (isAtTop()) {
					startY = event.getY();
				}
				break;
			}
			int distance = (int) ((event.getY() - startY) / PULL_RESISTANCE);
			setPulled(distance > 0 ? distance : 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			startY = -1;
			if (!refreshing) {
				if (pulled >= bandHeight && event.getActionMasked() == MotionEvent.ACTION_UP) {
					refreshing = true;
					setPulled(bandHeight);
					if (onRefreshListener != null) {
						onRefreshListener.onRefresh();
					}
				} else {
					setPulled(0);
				}
			}
			break;
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (pulled > 0) {
			String hint;
			if (refreshing) {
				hint = "Memuat...";
			} else if (pulled >= bandHeight) {
				hint = "Lepaskan untuk memuat ulang";
			} else {
				hint = "Tarik untuk memuat ulang";
			}
			float y = basePaddingTop + (pulled - hintPaint.ascent() - hintPaint.descent()) / 2;
			canvas.drawText(hint, getWidth() / 2, y, hintPaint);
		}
	}
}
