/*
 * Small replacement of ZBar's Image (net.sourceforge.zbar), for this build: a camera frame for
 * ImageScanner. Only the grey "Y800" format is read: the first width*height bytes of the data,
 * which is the luminance plane of the camera's default NV21 preview frame.
 */
package net.sourceforge.zbar;

public class Image {
	final int width;
	final int height;
	byte[] data;

	public Image(int width, int height, String format) {
		this.width = width;
		this.height = height;
	}

	public void setData(byte[] data) {
		this.data = data;
	}
}
