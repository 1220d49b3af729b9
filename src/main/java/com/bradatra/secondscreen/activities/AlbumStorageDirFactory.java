/*
 * Abstract source of the storage directory for a named album.
 */
package com.bradatra.secondscreen.activities;

import java.io.File;

abstract class AlbumStorageDirFactory {
	public abstract File getAlbumStorageDir(String albumName);
}
