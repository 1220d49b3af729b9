package com.bradatra.secondscreen.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.utils.DrawableManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * ImageView that loads its image from a URL, either through the shared DrawableManager or through
 * its own AsyncTask.
 */
public class ImageWebView extends ImageView
{

	public ImageWebView(Context context)
	{
		super(context);
	}

	public ImageWebView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public ImageWebView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public void setWebImageSource(String imageSource)
	{
		Log.d("ImageWebView","Single Source : "+imageSource);
		// Java picks this overload for a call with one String, so the varargs version handles only
		// zero or several URLs.
		DrawableManager.getInstance().fetchDrawableOnThread(imageSource, this);
	}

	public void setWebImageSource(String ... imageSource)
	{
		new DownloadImageTask().execute(imageSource);
	}

	public void setBitmap(Drawable result)
	{
		// A null result keeps whatever image is already shown.
		if(result != null)
		{
			setImageDrawable(result);
		}
	}

	private static void closeQuietly(InputStream is)
	{
		if(is != null)
		{
			try
			{
				is.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * The actual AsyncTask that will asynchronously download the image.
	 */
	class DownloadImageTask extends AsyncTask<String, Void, Drawable>
	{
		/**
		 * The system calls this to perform work in a worker thread and delivers it the parameters given to AsyncTask.execute()
		 */
		protected Drawable doInBackground(String... imageUrl)
		{
			InputStream is = null;
			// Each URL is opened in turn. is holds the stream of the last one that opened, so at
			// most one image is decoded.
			for(String url:imageUrl)
			{
				try
				{
					InputStream next = (InputStream) new URL(url).getContent();
					closeQuietly(is);
					is = next;
				}
				catch (MalformedURLException e)
				{
					e.printStackTrace();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}

			// Returns null when no URL opened, which leaves the current image in place.
			if(is != null)
			{
				//This one creates the drawable
				Drawable d = Drawable.createFromStream(is, "src");
				closeQuietly(is);
				return d;
			}
			else
			{
				return null;
			}
		}

		/**
		 * The system calls this to perform work in the UI thread and delivers the result from
		 * doInBackground()
		 */
		protected void onPostExecute(Drawable result)
		{
			//Call the parent method with the drawable result
			setBitmap(result);
		}
	}


	/**
	 * Uses only the first URL passed to execute.
	 */
	class DownloadSingleImageTask extends AsyncTask<String, Void, Drawable>
	{
		/**
		 * The system calls this to perform work in a worker thread and delivers it the parameters given to AsyncTask.execute()
		 */
		protected Drawable doInBackground(String... imageUrl)
		{
			InputStream is = null;
				try
				{
					// Needs at least one URL. An empty argument list throws here, and this catch
					// does not handle that.
					String url = imageUrl[0];
					is = (InputStream) new URL(url).getContent();
				}
				catch (MalformedURLException e)
				{
					e.printStackTrace();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}

			if(is != null)
			{
				//This one creates the drawable
				Drawable d = Drawable.createFromStream(is, "src");
				closeQuietly(is);
				return d;
			}
			else
			{
				return null;
			}
		}

		/**
		 * The system calls this to perform work in the UI thread and delivers the result from
		 * doInBackground()
		 */
		protected void onPostExecute(Drawable result)
		{
			//Call the parent method with the drawable result
			setBitmap(result);
		}
	}
}
