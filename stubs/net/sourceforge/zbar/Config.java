/*
 * Small replacement of ZBar's Config (net.sourceforge.zbar), for this build: the settings the
 * code passes to ImageScanner.setConfig.
 */
package net.sourceforge.zbar;

public class Config {
	public static final int X_DENSITY = 0x100;
	public static final int Y_DENSITY = 0x101;
}
