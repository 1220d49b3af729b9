package com.bradatra.secondscreen.activities;

import android.os.Environment;

import java.io.File;

/**
 * Album folders under the shared Pictures folder, which Froyo and later provide.
 */
public final class FroyoAlbumDirFactory extends AlbumStorageDirFactory {

	@Override
	public File getAlbumStorageDir(String albumName) {
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), albumName);
	}
}
