/*
 * Downloads one URL on its own thread into a file under the external storage root's
 * Cons.APP_STORAGE folder and reports through the listener's Handler, with arg2 always carrying
 * downloadId. The messages come in order: MESSAGE_CONNECTING_STARTED with the URL,
 * MESSAGE_DOWNLOAD_STARTED with the size in KB, one MESSAGE_UPDATE_PROGRESS_BAR per chunk, then
 * MESSAGE_DOWNLOAD_COMPLETE with the absolute path. Any failure ends instead with
 * MESSAGE_ENCOUNTERED_ERROR carrying text from the listener. Interrupting the thread stops the
 * copy and deletes the partial file without sending a further message.
 */
package com.utils;

import android.os.Environment;
import android.os.Message;
import android.util.Log;

import com.bradatra.secondscreen.Cons;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class DownloaderThread extends Thread
{
	/**
	 * Serves both as the read chunk size and as the output buffer size.
	 */
	private final int DOWNLOAD_BUFFER_SIZE = 10240;
	private DownloaderListener parentActivity;
	private String downloadUrl;
	private String fileName;
	int downloadId;
	
	public DownloaderThread(DownloaderListener parentActivity, String url, String fileName, int downloadId)
	{
		this.parentActivity = parentActivity;
		this.downloadUrl = url;

		this.fileName = fileName;
		// Blank or whitespace-only names are normalised to null.
		this.fileName = (this.fileName == null || this.fileName.trim().equals("")) ? null : this.fileName;
		this.downloadId = downloadId;
	}
	
	@Override
	public void run()
	{
		Message msg = Message.obtain(this.parentActivity.getHandler(), 
				DownloaderListener.MESSAGE_CONNECTING_STARTED, 0, this.downloadId, downloadUrl);
		this.parentActivity.getHandler().sendMessage(msg);
		
		BufferedInputStream inStream = null;
		FileOutputStream fileStream = null;
		BufferedOutputStream outStream = null;
		try
		{
			URL url = new URL(downloadUrl);
			URLConnection conn = url.openConnection();
			
			conn.setUseCaches(false);
			// getContentLength gives -1 when the length is unknown, and -1 / 1024 is 0 in integer
			// division, so the listener then sees a size of 0 KB.
			int fileSize = conn.getContentLength();
			
			// calculate how many KB we have to download.
			final int fileSizeInKB = fileSize/1024;
			
			// pass the file size to the UI thread
			msg = Message.obtain(this.parentActivity.getHandler(), 
					DownloaderListener.MESSAGE_DOWNLOAD_STARTED, 
					fileSizeInKB, this.downloadId, this.fileName);
			this.parentActivity.getHandler().sendMessage(msg);
			
			// assuming we already got inputStream from downloader, 
			// we can then buffer it.
			inStream = new BufferedInputStream(conn.getInputStream());
			
			// FileOutputStream throws FileNotFoundException if this path cannot be created, for
			// example when the folder is missing; that lands in the matching catch below.
			String fileToSave = Environment.getExternalStorageDirectory() +"/"+ Cons.APP_STORAGE +"/" + this.fileName;
			
			Log.d("file to save", fileToSave);
			
			File outFile = new File(fileToSave);
			
			outFile.exists();
			
			fileStream = new FileOutputStream(outFile);
			outStream = new BufferedOutputStream(fileStream, DOWNLOAD_BUFFER_SIZE);
			
			// start downloading the file
			byte[] data = new byte[DOWNLOAD_BUFFER_SIZE];
			int byteRead = 0;
			int totalRead = 0;
			int totalReadInKB = 0;
			
			// Cancellation is checked only between chunks; a read returning -1 marks the end of
			// the stream.
			while (!this.isInterrupted())
			{
				byteRead = inStream.read(data, 0, data.length);
				
				if (byteRead < 0)
				{
					break;
				}
				
				outStream.write(data, 0, byteRead);
				
				// update the progressbar //
				totalRead += byteRead;
				// e.g. 25000 bytes read gives 24 KB; a message goes out for each chunk even when
				// the KB count has not changed.
				totalReadInKB = totalRead/1024;
				msg = Message.obtain(this.parentActivity.getHandler(), 
						DownloaderListener.MESSAGE_UPDATE_PROGRESS_BAR, 
						totalReadInKB, this.downloadId);
				this.parentActivity.getHandler().sendMessage(msg);
			}
			
			// The streams are closed before any delete so the file is released; the finally block
			// closes them again and ignores any IOException.
			outStream.close();
			fileStream.close();
			inStream.close();
			
			// isInterrupted does not clear the flag, so it still reflects a cancel that ended the
			// loop.
			if (this.isInterrupted())
			{
				// the download was canceled, so let's delete the partially downloaded file
				outFile.delete();
			}
			else
			{
				// notify completion
				msg = Message.obtain(this.parentActivity.getHandler(), 
						DownloaderListener.MESSAGE_DOWNLOAD_COMPLETE, 
						0, this.downloadId, outFile.getAbsolutePath());
				this.parentActivity.getHandler().sendMessage(msg);
			}
		}
		catch (MalformedURLException e)
		{
			// Both specific catches are IOException subclasses, so they must come before the
			// general Exception catch to be reached.
			String errMsg = this.parentActivity.getBadUrlMsg(); 
			msg = Message.obtain(this.parentActivity.getHandler(), 
					DownloaderListener.MESSAGE_ENCOUNTERED_ERROR, 
					0, this.downloadId, errMsg);
			this.parentActivity.getHandler().sendMessage(msg);
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
			
			String errMsg = this.parentActivity.getFileNotFoundMsg(); 
			msg = Message.obtain(this.parentActivity.getHandler(), 
					DownloaderListener.MESSAGE_ENCOUNTERED_ERROR, 
					0, this.downloadId, errMsg);
			this.parentActivity.getHandler().sendMessage(msg);
		}
		catch (Exception e)
		{
			String errMsg = this.parentActivity.getGeneralErrorMsg(); 
			msg = Message.obtain(this.parentActivity.getHandler(), 
					DownloaderListener.MESSAGE_ENCOUNTERED_ERROR, 
					0, this.downloadId, errMsg);
			this.parentActivity.getHandler().sendMessage(msg);
		}
		finally
		{
			// A null stream means the failure came before that stream was opened.
			try { if (outStream != null) outStream.close(); } catch (IOException e) { }
			try { if (fileStream != null) fileStream.close(); } catch (IOException e) { }
			try { if (inStream != null) inStream.close(); } catch (IOException e) { }
		}
	}
}
