package com.bradatra.secondscreen.activities;

import android.os.Environment;

import java.io.File;

/**
 * Album folders under the camera folder of external storage, for devices before Froyo.
 */
public final class BaseAlbumDirFactory extends AlbumStorageDirFactory {

	// Standard storage location for digital camera files
	private static final String CAMERA_DIR = "/dcim/";

	@Override
	public File getAlbumStorageDir(String albumName) {
		return new File(Environment.getExternalStorageDirectory() + CAMERA_DIR + albumName);
	}
}
