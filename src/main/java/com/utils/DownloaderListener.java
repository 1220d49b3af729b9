/*
 * Sets the contract DownloaderThread reports through: it posts Messages with these what codes to
 * getHandler() and takes the error text for MESSAGE_ENCOUNTERED_ERROR from the three getters.
 */
package com.utils;

import android.os.Handler;

public interface DownloaderListener
{
	public final static int MESSAGE_DOWNLOAD_STARTED = 1000;
	public final static int MESSAGE_DOWNLOAD_COMPLETE = 1001;
	public final static int MESSAGE_UPDATE_PROGRESS_BAR = 1002;
	public final static int MESSAGE_DOWNLOAD_CANCELED = 1003;
	public final static int MESSAGE_CONNECTING_STARTED = 1004;
	public final static int MESSAGE_ENCOUNTERED_ERROR = 1005;
	
	public Handler getHandler();
	
	public String getBadUrlMsg();
	
	public String getFileNotFoundMsg();
	
	public String getGeneralErrorMsg();
}
