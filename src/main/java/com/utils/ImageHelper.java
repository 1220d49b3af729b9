/*
 * Builds drawables from bitmaps and makes rounded-corner copies of bitmaps. The rounded copy
 * paints an opaque rounded rectangle as a mask, then draws the source bitmap with SRC_IN so it
 * shows only inside that mask.
 */
package com.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class ImageHelper {

	/** An empty drawable when bmp is null. */
	public static Drawable getDrawable(Bitmap bmp, Resources res) {
		return new BitmapDrawable(res, bmp);
	}

	/** The bitmap with its corners rounded to the given radius in pixels. */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int pixels) {
		// ARGB_8888 keeps an alpha channel, so the cut-off corners can stay transparent.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);

		paint.setAntiAlias(true);
		// Starts from a fully transparent canvas, so everything outside the rounded rectangle has
		// alpha 0.
		canvas.drawARGB(0, 0, 0, 0);
		// Only the mask's alpha matters under SRC_IN, and this colour is fully opaque; its RGB
		// never reaches the output.
		paint.setColor(0xff424242);
		canvas.drawRoundRect(rectF, pixels, pixels, paint);

		// With SRC_IN, source pixels are kept only where the mask already has alpha, so the bitmap
		// fills the rounded rectangle and the corners stay empty.
		paint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);

		return output;
	}
}
