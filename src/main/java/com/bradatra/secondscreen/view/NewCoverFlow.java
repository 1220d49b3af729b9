package com.bradatra.secondscreen.view;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * Gallery shown as a cover flow: the centred item faces the viewer, the items beside it turn
 * away about their vertical axis and sit further back, the more the further they are from the
 * centre.
 */
public class NewCoverFlow extends Gallery {

	private static final int MAX_ROTATION = 60;
	private static final int MAX_ZOOM = -120;

	private final Camera camera = new Camera();
	private int centre;

	public NewCoverFlow(Context context) {
		super(context);
		setStaticTransformationsEnabled(true);
	}

	public NewCoverFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		setStaticTransformationsEnabled(true);
	}

	public NewCoverFlow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setStaticTransformationsEnabled(true);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		centre = (w - getPaddingLeft() - getPaddingRight()) / 2 + getPaddingLeft();
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		int childCentre = child.getLeft() + child.getWidth() / 2;
		int childWidth = child.getWidth();
		int rotation = 0;
		if (childWidth > 0 && childCentre != centre) {
			rotation = (int) (((float) (centre - childCentre) / childWidth) * MAX_ROTATION);
			if (rotation > MAX_ROTATION) {
				rotation = MAX_ROTATION;
			} else if (rotation < -MAX_ROTATION) {
				rotation = -MAX_ROTATION;
			}
		}
		t.clear();
		t.setTransformationType(Transformation.TYPE_MATRIX);

		Matrix matrix = t.getMatrix();
		int width = child.getWidth();
		int height = child.getHeight();
		camera.save();
		// The centred item comes forward; the turned ones stay further back.
		camera.translate(0.0f, 0.0f, MAX_ZOOM + Math.abs(rotation) * 1.5f + 100.0f);
		camera.rotateY(rotation);
		camera.getMatrix(matrix);
		camera.restore();
		matrix.preTranslate(-(width / 2), -(height / 2));
		matrix.postTranslate(width / 2, height / 2);
		return true;
	}
}
