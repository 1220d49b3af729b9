package com.bradatra.secondscreen.qrcode;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.PreviewCallback;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.bradatra.secondscreen.Customlog;

/**
 * Shows the camera's preview. Once its surface exists it starts the preview in portrait, hands
 * each preview frame (NV21, the camera's default) to the PreviewCallback and starts autofocus.
 * The activity opens and releases the camera; a camera released behind the preview's back is
 * left alone.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
	private static final String TAG = "CameraPreview";

	private SurfaceHolder mHolder;
	private Camera mCamera;
	private PreviewCallback previewCallback;
	private AutoFocusCallback autoFocusCallback;

	/**
	 * Throws when there is no camera (QRScanner passes null when Camera.open failed), so the
	 * caller shows its error instead of an empty preview.
	 */
	public CameraPreview(Context context, Camera camera, PreviewCallback previewCb, AutoFocusCallback autoFocusCb) {
		super(context);
		if (camera == null) {
			throw new IllegalArgumentException("No camera");
		}
		mCamera = camera;
		previewCallback = previewCb;
		autoFocusCallback = autoFocusCb;

		mHolder = getHolder();
		mHolder.addCallback(this);
	}

	public void surfaceCreated(SurfaceHolder holder) {
		try {
			mCamera.setPreviewDisplay(holder);
		} catch (Exception e) {
			Customlog.d(TAG, "Error setting camera preview: " + e.getMessage());
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		// The activity stops and releases the camera itself.
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (mHolder.getSurface() == null) {
			return;
		}
		try {
			mCamera.stopPreview();
		} catch (Exception e) {
			// no preview was running
		}
		try {
			// The scanner screen is held in portrait.
			mCamera.setDisplayOrientation(90);
			mCamera.setPreviewDisplay(mHolder);
			mCamera.setPreviewCallback(previewCallback);
			mCamera.startPreview();
			mCamera.autoFocus(autoFocusCallback);
		} catch (Exception e) {
			// A released camera throws here.
			Customlog.d(TAG, "Error starting camera preview: " + e.getMessage());
		}
	}
}
