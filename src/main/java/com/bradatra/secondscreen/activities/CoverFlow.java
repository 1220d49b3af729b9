package com.bradatra.secondscreen.activities;

import android.content.Context;
import android.util.AttributeSet;

import com.bradatra.secondscreen.view.NewCoverFlow;

/**
 * The cover flow as MainActivity's layout names it; it is the view package's NewCoverFlow.
 */
public class CoverFlow extends NewCoverFlow {

	public CoverFlow(Context context) {
		super(context);
	}

	public CoverFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CoverFlow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
