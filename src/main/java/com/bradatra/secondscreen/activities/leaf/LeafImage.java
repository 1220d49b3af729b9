/*
 * Displays a local image file whose path arrives as the "filepath" intent extra, and offers a
 * static helper that downloads a bitmap over HTTP and frames it with a drawn drop shadow.
 * getBitmapFromURL decodes the stream and passes the result to setBitmapShadow, which draws into a
 * new bitmap rather than the input. The menu drawer and top-bar handlers repeat the navigation of
 * the other screens, with showMenu wiring list clicks to selectedIndex.
 */
package com.bradatra.secondscreen.activities.leaf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.library.utils.Constant;
import com.bradatra.secondscreen.Cons;
import com.bradatra.secondscreen.Customlog;
import com.bradatra.secondscreen.activities.menu.SecondScreenAboutUs;
import com.bradatra.secondscreen.activities.menu.SecondScreenContact;
import com.bradatra.secondscreen.activities.menu.UserProfile;
import com.bradatra.secondscreen.activities.notif.Notification;
import com.bradatra.secondscreen.adapter.MenuArrayAdapter;
import com.bradatra.secondscreen.mnctv.R;
import com.bradatra.secondscreen.qrcode.QRInbox;
import com.bradatra.secondscreen.qrcode.QRScanner;
import com.bradatra.secondscreen.view.SquareBoxImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class LeafImage extends Activity {

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.leaf_image);


		String targetUri = getIntent().getStringExtra("filepath");
		// The "filepath" extra is required: trim() sits outside the try, so a null value is not
		// caught there.
		targetUri = targetUri.trim();

		SquareBoxImageView frameImage = (SquareBoxImageView) findViewById(R.id.imageFrame);

		try{
				
			BitmapDrawable bitmapImage = new BitmapDrawable(targetUri);

			frameImage.setImageDrawable(bitmapImage);

		}
		catch (Exception e) {
			// A failure while building or setting the drawable only shows a short toast; the frame
			// keeps whatever the layout gave it.
			Customlog.makeText(this, Constant.UNKNOWN_MESSAGE2, Toast.LENGTH_SHORT); 

		}

	}

	public void goBack(View view) {
		finish();
	}

	private static Bitmap setBitmapShadow(Bitmap bitmap) {


		Bitmap bmp = null;

		// A null input gives a null result, so a failed decode passes through as null.
		if(bitmap == null) {}
		else {

			//Custom Shadow Hard Code//
			int shadowWidth = 6;
			//=====================//

			int w = bitmap.getWidth();
			int h = bitmap.getHeight();

			// new width and height
			int newW = w - shadowWidth, newH = h - shadowWidth;

			Bitmap.Config conf = Bitmap.Config.ARGB_8888;
			// ARGB_8888 keeps alpha, so the parts not covered by the image or shadow strips (top
			// of the right edge, left of the bottom edge) stay transparent.
			bmp = Bitmap.createBitmap(w, h, conf);
			// Example: a 100x80 input gives newW 94 and newH 74, so the image shrinks to 94x74 at
			// the top-left, leaving a 6-pixel band right and bottom; inputs of 6 pixels or less on
			// a side give a non-positive size, which createScaledBitmap rejects.
			Bitmap sbmp = Bitmap.createScaledBitmap(bitmap, newW, newH, false);
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			Canvas c = new Canvas(bmp);

			// Right strip spans x newW..w and y shadowWidth..newH, fading gray to light gray left
			// to right; in the example x 94–100, y 6–74.
			Shader rightShader = new LinearGradient(newW, 0, w, 0, Color.GRAY, Color.LTGRAY, Shader.TileMode.CLAMP);
			paint.setShader(rightShader);
			c.drawRect(newW, shadowWidth, w, newH, paint);

			// Bottom strip spans x shadowWidth..newH's width newW and y newH..h, fading downward;
			// in the example x 6–94, y 74–80.
			Shader bottomShader = new LinearGradient(0, newH, 0, h, Color.GRAY, Color.LTGRAY, Shader.TileMode.CLAMP);
			paint.setShader(bottomShader);
			c.drawRect(shadowWidth, newH, newW, h, paint);

			// Equal end colors make the corner square a flat light gray.
			Shader cornerShader = new LinearGradient(0, newH, 0, h, Color.LTGRAY, Color.LTGRAY, Shader.TileMode.CLAMP);
			paint.setShader(cornerShader);
			c.drawRect(newW, newH, w, h, paint);

			//Draw the orginal bitmap on top
			c.drawBitmap(sbmp, 0, 0, null);

		}

		return bmp;
	}


	public static Bitmap getBitmapFromURL(String src) {
		try {


			URL url = new URL(src);
			// Blocking network I/O, so this must run off the Android main thread.
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			try {
				connection.setDoInput(true);
				connection.connect();
				InputStream input = connection.getInputStream();
				try {
					Bitmap myBitmap = BitmapFactory.decodeStream(input);
					return setBitmapShadow(myBitmap);
				} finally {
					// A close failure is ignored so it cannot replace the bitmap already being
					// returned.
					try {
						input.close();
					} catch (IOException ignored) {
					}
				}
			} finally {
				// The stream is closed first by the inner finally, then the connection is released
				// here whether decoding succeeded or not.
				connection.disconnect();
			}
		} catch (IOException e) {
			// Log exception
			e.printStackTrace();
			// Any IOException, including a malformed URL, yields null, the same result as an
			// undecodable stream.
			return null;
		}
	}

	//====MENU====//

	public void dismisMenu(View view) {

		LinearLayout menu = (LinearLayout)findViewById(R.id.menuDrawers);
		if(menu.getVisibility() == View.VISIBLE) {
			menu.setVisibility(View.GONE);
		}
	}

	protected void selectedIndex(int position) {

		LinearLayout menu = (LinearLayout)findViewById(R.id.menuDrawers);
		if(menu.getVisibility() == View.VISIBLE) {
			menu.setVisibility(View.GONE);
		}

		switch (position) {
		case 0:
			//Profil Pengguna
			startActivity(new Intent(getApplicationContext(), UserProfile.class));				
			break;
		case 1:
			//QR Inbox
			startActivity(new Intent(getApplicationContext(), QRInbox.class));		
			break;
		case 2:
			//Contact
			Intent i = new Intent(getApplicationContext(), SecondScreenContact.class);
			i.putExtra("title", Constant.HOME_MENU[position]);
			i.putExtra("description", Cons.CONTACT_URL);
			startActivity(i);				
			break;
		case 3:
			//About Us
			i = new Intent(getApplicationContext(), SecondScreenAboutUs.class);
			i.putExtra("title", Constant.HOME_MENU[position]);
			i.putExtra("description", Cons.ABOUT_URL);
			startActivity(i);				
			break;		
		default:
			break;
		}

	}

	//==============//


	//====TOP BAR====//

	public void scanQRCode(View view) {
		// Unlike Emu_StremingActivity, the top bar here opens the QRScanner and StremingActivity
		// screens.
		startActivity(new Intent(getApplicationContext(), QRScanner.class));
	}

	public void notificationIcon(View view) {
		startActivity(new Intent(getApplicationContext(), Notification.class));
	}

	public void streamIcon(View view) {
		startActivity(new Intent(getApplicationContext(), StremingActivity.class));
	}

	public void showMenu(View view) {

		LinearLayout menu = (LinearLayout)findViewById(R.id.menuDrawers);
		menu.setVisibility(View.VISIBLE);

		ListView homeList = (ListView)findViewById(R.id.listMenu);
		homeList.setAdapter(new MenuArrayAdapter(this, Constant.HOME_MENU));

		homeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				selectedIndex(arg2);
			}

		});



	}

	//==============//

}
