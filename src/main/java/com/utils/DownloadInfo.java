package com.utils;

/**
 * Plain holder with public fields and no validation.
 */
public class DownloadInfo
{
	public int downloadId;
	public String newFileName;
	
	// this tag is a general object tag holding just anything.
	// use this as a helper to identify each download session
	public String tag;
}
