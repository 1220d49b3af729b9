/*
 * Shows the Contact page in an in-app WebView under an uppercased title and logs a "Contact Us"
 * screen view to Google Analytics. It carries the same header and drawer menu as the About screen.
 * onCreate chooses a URL by display density, loads it, and installs a client that drives the
 * progress bar and falls back to a bundled asset page on a load error. The drawer list routes taps
 * to selectedIndex, which hides the drawer before launching the chosen activity.
 */
package com.bradatra.secondscreen.activities.menu;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.library.utils.Constant;
import com.bradatra.secondscreen.Cons;
import com.bradatra.secondscreen.activities.leaf.StremingActivity;
import com.bradatra.secondscreen.activities.notif.Notification;
import com.bradatra.secondscreen.adapter.MenuArrayAdapter;
import com.bradatra.secondscreen.mnctv.R;
import com.bradatra.secondscreen.qrcode.QRInbox;
import com.bradatra.secondscreen.qrcode.QRScanner;

public class SecondScreenContact extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.leaf_web);

		TextView titlePage = (TextView) findViewById(R.id.ugcHeadTitle);
		String titleText = this.getResources().getString(R.string.title_contact);
		titlePage.setText(titleText.toUpperCase());
		String url = Cons.CONTACT_URL;
		WebView webview = (WebView) findViewById(R.id.webviewLeaf);
		final ProgressBar pb = (ProgressBar) findViewById(R.id.progressBar1);
		
		// Analytic TRACKER
		Tracker easyTracker = EasyTracker.getInstance(this);
		// Setting "&cd" names the screen, so the app view sent just after is attributed to
		// "Contact Us".
		easyTracker.set("&cd","Contact Us");
		easyTracker.send(MapBuilder.createAppView()
		        .build()
		        );

		
		webview.getSettings().setJavaScriptEnabled(true);
		/**
		 * Mengambil screen resolution */
		
		DisplayMetrics metrics = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(metrics);

	    // Only exact matches hit the cases: 120 and 160 dpi load CONTACT_URL. 240 dpi, or any
	    // other value such as 320, loads CONTACT_URL_.
	    switch(metrics.densityDpi){
	    case DisplayMetrics.DENSITY_LOW:
	    	webview.loadUrl(Cons.CONTACT_URL );
			break;
	    case DisplayMetrics.DENSITY_MEDIUM: 
	        webview.loadUrl(Cons.CONTACT_URL );
	        break;
	    case DisplayMetrics.DENSITY_HIGH:
	        	webview.loadUrl(Cons.CONTACT_URL_ );
	            break;
	        default:
	        	webview.loadUrl(Cons.CONTACT_URL_ );
	        }
		
		webview.setWebViewClient(new WebViewClient()
		{
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Fires for the fallback asset too, so the bar reappears briefly when an error
				// swaps pages.
				pb.setVisibility(View.VISIBLE);
			}

			// Links inside the page are not followed; only the cache is cleared
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				// Returning true keeps the WebView on its current page, since no code here loads
				// or forwards the tapped URL.
				view.clearCache(true);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url)
			{
				pb.setVisibility(View.GONE);
			}
   
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
			{ 
				pb.setVisibility(View.GONE);
				// The asset page needs no network. onPageFinished hides the bar again once it
				// loads.
				view.loadUrl("file:///android_asset/a.html");
			} 
		});
		
	}
	
	@Override
	public void onBackPressed() {
		// Back finishes this activity directly, returning to the screen that started it.
		finish();
	}

	/************************************/
	/** MENU **/
	// HEAD 
		public void goBack(View v){
			finish();
		}
		
		/**
		 * Hides the drawer only when it is visible; otherwise nothing changes.
		 */
		public void dismisMenu(View v){
			LinearLayout drawerMenu = (LinearLayout) findViewById(R.id.menuDrawers);
			if(drawerMenu.getVisibility() == View.VISIBLE){
				drawerMenu.setVisibility(View.GONE);
			}
		}
		
		/**
		 * The index is the drawer row position into Constant.HOME_MENU. Positions 0, 1 and 3 open
		 * the profile, QR inbox and About screens. Position 2 and any other value only close the
		 * drawer.
		 */
		protected void selectedIndex(int index) {
			LinearLayout drawerMenu = (LinearLayout) findViewById(R.id.menuDrawers);
			if(drawerMenu.getVisibility() == View.VISIBLE){
				drawerMenu.setVisibility(View.GONE);
			}
			switch(index){
				case 0:
					Intent profile = new Intent(getApplicationContext(), UserProfile.class);
					startActivity(profile);
					break;
				case 1:
					Intent history = new Intent(getApplicationContext(), QRInbox.class);
					startActivity(history);
					break;
				case 3:
					Intent aboutus = new Intent(getApplicationContext(), SecondScreenAboutUs.class);
					// The title comes from HOME_MENU[3], matching the row the user tapped.
					aboutus.putExtra("title", Constant.HOME_MENU[index]);
					aboutus.putExtra("description", Cons.ABOUT_URL);
					startActivity(aboutus);
					break;
			} 
		}
		
		/**
		 * Starts the QR scanner on top of this screen without finishing it; the other icon methods
		 * below behave the same way for their targets.
		 */
		public void scanQRCode(View v) {
			Intent i = new Intent(getApplicationContext(),
					QRScanner.class);
			startActivity(i);
		}
		
		public void notificationIcon(View v) {
			Intent i = new Intent(getApplicationContext(),
					Notification.class);
			startActivity(i);
		}
		
		public void streamIcon(View v) {
			Intent i = new Intent(getApplicationContext(),
					StremingActivity.class);
			startActivity(i);
		}
		
		// SHOW MENU DRAWER
		public void showMenu(View v){
			// Each call makes the drawer visible and rebuilds the list adapter and click listener
			// from HOME_MENU.
			LinearLayout drawerMenu = (LinearLayout) findViewById(R.id.menuDrawers);
			drawerMenu.setVisibility(View.VISIBLE);
			ListView listMenu = (ListView) findViewById(R.id.listMenu);
			MenuArrayAdapter adapterMenu = new MenuArrayAdapter(this, Constant.HOME_MENU);
			listMenu.setAdapter(adapterMenu);
			//LISTENER
			listMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, final View view,
						int position, long id) {
					// The tapped row position goes straight to selectedIndex, which closes the
					// drawer before navigating.
					selectedIndex(position);
				}
			});
		}
}
