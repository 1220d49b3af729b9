/*
 * Shows the About page in an in-app WebView under an uppercased title, logs an "About" screen view
 * to Google Analytics, and carries the shared header and drawer menu. onCreate picks a URL by
 * screen density and loads it. It then attaches a client that toggles the progress bar and swaps
 * in a bundled asset page when loading fails. showMenu opens the drawer, whose row taps go through
 * selectedIndex; that method hides the drawer before starting the chosen activity.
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

public class SecondScreenAboutUs extends Activity {
	ProgressBar progressBar;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.leaf_web);
		
		TextView titlePage = (TextView) findViewById(R.id.ugcHeadTitle);
		String titleText = this.getResources().getString(R.string.title_about);
		titlePage.setText(titleText.toUpperCase());
		String url = Cons.ABOUT_URL;
		
		// Analytic TRACKER
				Tracker easyTracker = EasyTracker.getInstance(this);
				// The "&cd" field is the screen name, so the app view sent next is recorded
				// against "About".
				easyTracker.set("&cd","About");
				easyTracker.send(MapBuilder.createAppView()
				        .build()
				        );
		
		WebView webView = (WebView) findViewById(R.id.webviewLeaf);
		final ProgressBar pb = (ProgressBar) findViewById(R.id.progressBar1);
		
		webView.getSettings().setJavaScriptEnabled(true);
		
		// Low and medium density screens get the standard page, the rest the alternate one
		DisplayMetrics metrics = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(metrics);


	    // densityDpi holds an exact dpi value, so only 120 (low) and 160 (medium) reach the first
	    // two cases. 240 matches the high case, and any other value, such as 320 or 480, takes the
	    // default, which loads the same page as high.
	    switch(metrics.densityDpi){
	    case DisplayMetrics.DENSITY_LOW:
	    	webView.loadUrl(Cons.ABOUT_URL );
			break;
	    case DisplayMetrics.DENSITY_MEDIUM: 
	    	webView.loadUrl(Cons.ABOUT_URL );
	        break;
	    case DisplayMetrics.DENSITY_HIGH:
	        	webView.loadUrl(Cons.ABOUT_URL_ );
	            break;
	        default:
	        	webView.loadUrl(Cons.ABOUT_URL_ );
	        }
		
		
		webView.setWebViewClient(new WebViewClient()
		{
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Every load through this WebView, including the fallback asset below, shows the
				// bar here and hides it again in onPageFinished.
				pb.setVisibility(View.VISIBLE);
			}

			// Links inside the page are not followed; only the cache is cleared
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				// Returning true tells the WebView the host handled the link, and nothing here
				// opens it, so the current page stays on screen.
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
				// The fallback is a packaged asset, so it loads without a network. Its own load
				// fires onPageStarted and onPageFinished again, briefly re-showing and then hiding
				// the bar.
				view.loadUrl("file:///android_asset/a.html");
   
			} 
		});
	}
	
	@Override
	public void onBackPressed() {
		// Back simply finishes this activity, returning to whichever screen started it.
		finish();
	}

	/************************************/
	/** MENU **/
	// HEAD 
	public void goBack(View v){
		finish();
	}
	
	/**
	 * Only hides the drawer; if the drawer is already gone nothing changes.
	 */
	public void dismisMenu(View v){
		LinearLayout drawerMenu = (LinearLayout) findViewById(R.id.menuDrawers);
		if(drawerMenu.getVisibility() == View.VISIBLE){
			drawerMenu.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Receives the tapped row position, which indexes Constant.HOME_MENU. The drawer is hidden
	 * first so it is closed when the user comes back. Positions 0, 1 and 2 open the profile, QR
	 * inbox and contact screens; any other position, 3 included, only closes the drawer.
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
			case 2:
				Intent contactus = new Intent(getApplicationContext(), SecondScreenContact.class);
				// The title extra is read from the same HOME_MENU entry the row shows, here always
				// element 2.
				contactus.putExtra("title", Constant.HOME_MENU[index]);
				contactus.putExtra("description", Cons.CONTACT_URL);
				startActivity(contactus);
				break;
		} 
	}
	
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
		// A new adapter and listener are built on every call, replacing the ones set by any
		// earlier call.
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
				// position is the row index within HOME_MENU and is passed on unchanged.
				selectedIndex(position);
			}
		});
	}
	
}
