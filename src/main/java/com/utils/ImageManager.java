/*
 * Loads images from URLs into ImageViews on a background thread, caching bitmaps in memory and as
 * PNG files on disk, and adds static helpers that frame a bitmap with gradient shadows. On a miss,
 * displayImage drops older requests for the same view and pushes an ImageRef onto a shared stack.
 * The single loader thread waits on that stack, pops the newest request, gets the bitmap through
 * getBitmap, optionally passes it through ImageHelper with the request's radius, stores it in
 * imageMap and posts it to the view's Activity. The stack's monitor guards every push, pop and
 * removal and carries the wake-up signal.
 */
package com.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Shader.TileMode;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.library.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

public class ImageManager 
{
	/**
	 * Written by the loader thread and read on the caller's thread, both under a lock on the map;
	 * entries are never removed.
	 */
	// Read on the UI thread and filled by the loader thread; entries are only ever added, so a
	// containsKey followed by get sees the same entry.
	public Map<String, Bitmap> imageMap = Collections.synchronizedMap(new HashMap<String, Bitmap>());
    
    Context context;
    /**
     * Disk cache folder; getBitmap names each file in it by the URL's hash code.
     */
    private File cacheDir;
	Thread imageLoaderThread;
	ImageQueue imageQueue;

	public ImageManager(Context context) {
		this.context = context;
		imageQueue = new ImageQueue();
		imageLoaderThread = new Thread(new ImageQueueManager());
		imageLoaderThread.start();

                // Uses the data/myou folder on external storage when that storage is mounted,
                // otherwise the app's private cache directory.
                if(android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED))
                    cacheDir=new File(android.os.Environment.getExternalStorageDirectory(),"data/myou");
                else
                    cacheDir=context.getCacheDir();
                if(!cacheDir.exists()) {
                    cacheDir.mkdirs();
                }
	}
	
	/**
	 * On a miss the placeholder stays until the worker delivers, and the worker only replaces it
	 * if the view's tag is a String equal to url, so callers must set that tag to the url.
	 */
	public void displayImage(String url, Activity activity, ImageView imageView, int defaultResource) {
		if(imageMap.containsKey(url)) {
			imageView.setImageBitmap(imageMap.get(url));
		} else {
			queueImage(url, imageView);
			imageView.setImageResource(defaultResource);
		}
	}
	
	/**
	 * On a miss probar travels with the request and is hidden by BitmapDisplayer once the image
	 * arrives.
	 */
	public void displayImage(String url, Activity activity, ImageView imageView, int defaultResource, ProgressBar probar) {
		if(imageMap.containsKey(url)) {
			probar.setVisibility(View.GONE);
			imageView.setImageBitmap(imageMap.get(url));
		} else {
			queueImage(url, imageView, probar);
			imageView.setImageResource(defaultResource);
		}
	}

	private void queueImage(String url, ImageView imageView, ProgressBar probar) {
		// Dropping earlier requests for this view makes a recycled row load only the URL it was
		// last asked to show.
		imageQueue.clean(imageView);
		ImageRef p = new ImageRef(url, imageView, probar);

		queueImageProcess(p);
	}

	/**
	 * A positive radius makes the worker pass the bitmap through
	 * ImageHelper.getRoundedCornerBitmap; the result is cached under the plain url, so later hits
	 * for that url return it from any overload.
	 */
	public void displayImage(String url, Activity activity, ImageView imageView, int defaultResource, int radius) {
		if(imageMap.containsKey(url)) {
			imageView.setImageBitmap(imageMap.get(url));
		} else {
			queueImage(url, imageView, radius);
			imageView.setImageResource(defaultResource);
		}
	}

	private void queueImage(String url, ImageView imageView) {
		imageQueue.clean(imageView);
		ImageRef p = new ImageRef(url, imageView);

		queueImageProcess(p);
	}

	private void queueImage(String url, ImageView imageView, int radius) {
		imageQueue.clean(imageView);
		ImageRef p = new ImageRef(url, imageView, radius);

		queueImageProcess(p);
	}

	private void queueImageProcess(ImageRef imageRef) {
		synchronized (imageQueue.imageRefs) {
			// A Stack serves the newest request first; notifyAll on the same monitor wakes the
			// waiting worker.
			imageQueue.imageRefs.push(imageRef);
			imageQueue.imageRefs.notifyAll();
		}
		if (imageLoaderThread.getState() == Thread.State.NEW)
			imageLoaderThread.start();
	}

	/**
	 * Runs on the worker thread and blocks. A null decode of the cached file means there is no
	 * file or an unreadable one, so it downloads; a stream that does not decode, or any exception,
	 * yields the ic_launcher drawable, which is not written to disk.
	 */
	public Bitmap getBitmap(String url) {
                String filename = String.valueOf(url.hashCode());
                File f= new File(cacheDir, filename);
                Bitmap bitmap = BitmapFactory.decodeFile(f.getPath());
                if(bitmap==null){
                    try {
                        URL aURL = new URL(url);
                        URLConnection conn = aURL.openConnection();
                        InputStream is=conn.getInputStream();
                        try {
                            bitmap=BitmapFactory.decodeStream(is);
                        } finally {
                            is.close();
                        }
                        if(bitmap==null)
                            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
                        else
                            writeFile(bitmap,f);
                    } catch (Exception ex) {
                        ex.printStackTrace();
			bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
                    }
		}

		return bitmap;
	}

	public Drawable getDrawable(String url) {
		return ImageHelper.getDrawable(getBitmap(url), context.getResources());
	}
        
        private void writeFile(Bitmap bmp,File f){
            FileOutputStream out = null;

            try {
                out = new FileOutputStream(f);
                bmp.compress(Bitmap.CompressFormat.PNG, 80, out);
            } catch (Exception e) {
                e.printStackTrace();
            }
            finally {
                try {
                    if (out != null ) {
                        out.close();
                    }
                }
                catch (Exception ex) {}
            }
        }

	public Resources getContextResource() {
		return context.getResources();
	}

	/**
	 * The output keeps the input size: the image is shrunk to (w - 2*leftRightThk) by (h -
	 * bottomThk - padTop), both of which must be positive, and set between dark edge gradients.
	 * Example: 100x100 with 4, 6, 2 gives 92x92 and leftMargin (4+7)/2 = 5.
	 */
	public static Bitmap drawShadow(Bitmap bitmap, int leftRightThk, int bottomThk, int padTop) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();

		int newW = w - leftRightThk * 2;
		int newH = h - (bottomThk + padTop);

		Config conf = Config.ARGB_8888;
		Bitmap bmp = Bitmap.createBitmap(w, h, conf); // this creates a MUTABLE bitmap
		Bitmap sbmp = Bitmap.createScaledBitmap(bitmap, newW, newH, false);

		final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Canvas c = new Canvas(bmp);
		
		Shader lshader;
		int leftMargin = (leftRightThk + 7) / 2;
		lshader = new LinearGradient(0, 0, leftMargin, 0, Color.TRANSPARENT, Color.BLACK, TileMode.CLAMP);
		paint.setShader(lshader);
		c.drawRect(0, padTop, leftMargin, newH, paint);
		
		Shader rshader;
		rshader = new LinearGradient(w-leftMargin, 0, w, 0, Color.BLACK, Color.TRANSPARENT, TileMode.CLAMP);
		paint.setShader(rshader);
		// The rect starts at newW but the gradient at w-leftMargin; CLAMP keeps x 92..95 solid
		// black in the example before it fades out at 100.
		c.drawRect(newW, padTop, w, newH, paint);

		Shader bshader;
		bshader = new LinearGradient(0, newH, 0, bitmap.getHeight(), Color.BLACK, Color.TRANSPARENT, TileMode.CLAMP);
		paint.setShader(bshader);
		// In the example the bottom strip spans x 2..100 and y 92..100.
		c.drawRect(leftMargin - 3, newH, newW + leftMargin + 3, bitmap.getHeight(), paint);

		// Drawn last so it covers the inner ends of the strips; in the example it fills x 4..96, y
		// 0..92.
		c.drawBitmap(sbmp, leftRightThk, 0, null);
		
		return bmp;
	}
	
	/**
	 * Shrinks the image by a fixed 6 px each way, places it top-left and fills the freed bands
	 * with gray gradients; the input must exceed 6 px in each direction. Example: 100x100 gives a
	 * 94x94 image, bands at x 94..100 and y 94..100, and a flat light-gray corner square.
	 */
	public static Bitmap getDropShadow(Bitmap bitmap) {
		Bitmap bmp = null;
		if (bitmap == null) return null;
		
		int shadowWidth = 6;
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int newW = w - shadowWidth;
		int newH = h - shadowWidth;

		Config conf = Config.ARGB_8888;
		bmp = Bitmap.createBitmap(w, h, conf); // this creates a MUTABLE bitmap
		Bitmap sbmp = Bitmap.createScaledBitmap(bitmap, newW, newH, false);

		final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Canvas c = new Canvas(bmp);

		Shader rshader;
		rshader = new LinearGradient(newW, 0, w, 0, Color.GRAY, Color.LTGRAY, TileMode.CLAMP);
		paint.setShader(rshader);
		c.drawRect(newW, shadowWidth, w, newH, paint);

		Shader bshader;
		bshader = new LinearGradient(0, newH, 0, h, Color.GRAY, Color.LTGRAY, TileMode.CLAMP);
		paint.setShader(bshader);
		c.drawRect(shadowWidth, newH, newW, h, paint);	
		
		Shader cornerShader;
		cornerShader = new LinearGradient(0, newH, 0, h, Color.LTGRAY, Color.LTGRAY, TileMode.CLAMP);
		paint.setShader(cornerShader);
		c.drawRect(newW, newH, w, h, paint);

		c.drawBitmap(sbmp, 0, 0, null);
		
		return bmp;
	}

	/**
	 * A radius of 0 means no rounding; pb stays null unless the progress-bar constructor set it.
	 */
	private class ImageRef {
		public String url;
		public ImageView imageView;
		public int radius = 0;
		private ProgressBar pb;

		public ImageRef(String u, ImageView i) {
			url = u;
			imageView = i;
		}
		
		public ImageRef(String u, ImageView i, int r) {
			url = u;
			imageView = i;
			radius = r;
		}
		
		public ImageRef(String u, ImageView i, ProgressBar probar) {
			url = u;
			imageView = i;
			pb = probar;
		}
	}

	private class ImageQueue {
		private Stack<ImageRef> imageRefs = new Stack<ImageRef>();

		// removes all instances of this imageView
		public void clean(ImageView view) {
			 int i = 0; 

			 synchronized (imageRefs) {
				 while ( i < imageRefs.size() ) {
					 // Advance only when nothing was removed, since remove shifts the next entry
					 // into slot i.
					 if (imageRefs.get(i).imageView == view) imageRefs.remove(i);
					 else ++i;
				 }
			 }

		}
	}

	private class ImageQueueManager implements Runnable {
		@Override
		public void run() {
			try {
				while (true) {
					// thread waits until there are images in the
					// queue to be retrieved
					ImageRef imageToLoad = null;
					synchronized (imageQueue.imageRefs) {
						// Waits only while empty; the second check covers a wait that returns with
						// nothing left to pop. wait releases the lock so callers can push
						// meanwhile.
						if (imageQueue.imageRefs.size() == 0) {
							imageQueue.imageRefs.wait();
						}
						if (imageQueue.imageRefs.size() != 0) {
							imageToLoad = imageQueue.imageRefs.pop();
						}
					}

					// When we have images to be loaded
					if (imageToLoad != null) {
						Bitmap bmp = getBitmap(imageToLoad.url);
						
						if (imageToLoad.radius > 0 && bmp != null) {
							bmp = ImageHelper.getRoundedCornerBitmap(bmp, imageToLoad.radius);
						}
						
						// Cached even if the view has moved on, so a later displayImage for this
						// url is a hit.
						imageMap.put(imageToLoad.url, bmp);
						Object tag = imageToLoad.imageView.getTag();

						// Make sure we have the right view - thread safety defender
						if (tag != null && ((String) tag).equals(imageToLoad.url)) {
							BitmapDisplayer bmpDisplayer = new BitmapDisplayer(bmp, imageToLoad.imageView, imageToLoad.pb);
							// The view's context must be an Activity so the update runs on its UI
							// thread.
							Activity a = (Activity) imageToLoad.imageView.getContext();
							a.runOnUiThread(bmpDisplayer);
						}
					}

					if (Thread.interrupted())
						break;
				}
			} catch (InterruptedException e) {
			}
		}
	}

	private class BitmapDisplayer implements Runnable {
		Bitmap bitmap;
		ImageView imageView;
		ProgressBar pb;

		public BitmapDisplayer(Bitmap b, ImageView i) {
			bitmap = b;
			imageView = i;
		}

		public BitmapDisplayer(Bitmap b, ImageView i, ProgressBar pBar) {
			bitmap = b;
			imageView = i;
			pb = pBar;
		}

		public void run() {
			try
			{	
				// pb is null for requests without a progress bar; the exception is caught so the
				// image is still set.
				pb.setVisibility(View.GONE);
			}
			catch(Exception e)
			{
				
			}
			
			
			if (bitmap != null)
				imageView.setImageBitmap(bitmap);
			else
				imageView.setImageResource(R.drawable.ic_launcher);
		}
	}
}
