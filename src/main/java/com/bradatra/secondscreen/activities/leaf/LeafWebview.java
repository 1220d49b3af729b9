/*
 * Shows a web page in a WebView with JavaScript, plugins and DOM storage enabled. The header text
 * comes from the Intent's "title" extra and the address from its "description" extra. An analytics
 * screen view named after the title is recorded. A WebViewClient shows and hides a progress bar as
 * pages start, finish or fail, and it swaps in a bundled asset page when a load fails. Page
 * scripts can call showToast through the object registered as "WebAppInterface". The header menu,
 * QR, notification and stream handlers open the same screens as in LeafVideo.
 */
package com.bradatra.secondscreen.activities.leaf;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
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
import com.utils.ImageLoader;

public class LeafWebview extends Activity {
	ImageLoader imageLoader;

	WebAppInterface webAppInterface;
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.leaf_web);
		WebView webView = (WebView) findViewById(R.id.webviewLeaf);
		final ProgressBar pb = (ProgressBar) findViewById(R.id.progressBar1);
		// Both extras are expected. A null title makes toUpperCase below throw, so callers must
		// supply it.
		String leafTitle = getIntent().getStringExtra("title");
		String leafURL = getIntent().getStringExtra("description");
		
		Tracker easyTracker = EasyTracker.getInstance(this);
		// Sets the tracker's screen name field "&cd" to a fixed prefix plus the title, then sends
		// an app-view hit under that name. For example, a title of "News" is reported as "CONTENT
		// | WEB | News".
		easyTracker.set("&cd", "CONTENT | WEB | "+leafTitle);
		easyTracker.send(MapBuilder.createAppView().build());
		
		
		
		TextView adsTitle = (TextView) findViewById(R.id.ugcHeadTitle);
		adsTitle.setText(leafTitle.toUpperCase());
		webView.getSettings().setJavaScriptEnabled(true);
		
		
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		
		webSettings.setPluginState(WebSettings.PluginState.ON);
		webSettings.setDomStorageEnabled(true);
		
		webView.setWebChromeClient(new WebChromeClient());

		    webAppInterface = new WebAppInterface(this);
		    // Registered before loadUrl so the first page's scripts can already reach it. Only
		    // methods annotated @JavascriptInterface are callable from the page.
		    webView.addJavascriptInterface(webAppInterface, "WebAppInterface"); /* this should be defined first */
		
		
		
 		webView.loadUrl(leafURL);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {

				// Shows the progress bar at the start of every navigation, including redirects and
				// the error fallback page.
				pb.setVisibility(ProgressBar.VISIBLE);

				

			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				
				// Clears the WebView cache, disk files included, after each finished page, so
				// later loads fetch content again from the network.
				view.clearCache(true);

				
					pb.setVisibility(ProgressBar.GONE);

			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode, String description,
					String failingUrl) {
				
				// On a load error, hides the spinner and replaces the failed URL with a page
				// bundled in the app's assets.
				pb.setVisibility(ProgressBar.GONE);
				view.loadUrl("file:///android_asset/a.html");
			
			
			}
		});

	}

	public void goBack(View v) {
		finish();
	}
	

	public void dismisMenu(View v) {
		LinearLayout menu = (LinearLayout) findViewById(R.id.menuDrawers);
		if (menu.getVisibility() == LinearLayout.VISIBLE) {
			menu.setVisibility(LinearLayout.GONE);
		}
	}

	/**
	 * Maps a menu position to a screen: 0 opens the profile, 1 the QR inbox, 2 contact and 3
	 * about; any other index only closes the drawer. For 2 and 3, the Constant.HOME_MENU label at
	 * that index becomes the "title" extra and a fixed URL from Cons becomes the "description"
	 * extra.
	 */
	protected void selectedIndex(int index) {
		LinearLayout menu = (LinearLayout) findViewById(R.id.menuDrawers);
		if (menu.getVisibility() == LinearLayout.VISIBLE) {
			menu.setVisibility(LinearLayout.GONE);
		}
		Intent i;
		switch (index) {
		case 0:
			startActivity(new Intent(getApplicationContext(), UserProfile.class));
			break;
		case 1:
			 startActivity(new Intent(getApplicationContext(), QRInbox.class));
			break;
		case 2:
			 i=new Intent(getApplicationContext(), SecondScreenContact.class);
			 i.putExtra("title", Constant.HOME_MENU[index]);
			 i.putExtra("description", Cons.CONTACT_URL);
			 startActivity(i);
			break;
		case 3:
			 i=new Intent(getApplicationContext(), SecondScreenAboutUs.class);
			 i.putExtra("title", Constant.HOME_MENU[index]);
			 i.putExtra("description", Cons.ABOUT_URL);
			 startActivity(i);
			break;
		}
		
	}
	
	
	public void scanQRCode(View v){
		startActivity(new Intent(getApplicationContext(), QRScanner.class));
	}
	
	
	public void notificationIcon(View v){
		startActivity(new Intent(getApplicationContext(), Notification.class));
	}
	
	public void streamIcon(View v) {
		startActivity(new Intent(getApplicationContext(), StremingActivity.class));
	}
	
	/**
	 * Builds a new adapter and click listener on every opening; a tapped row's position goes
	 * straight to selectedIndex.
	 */
	public void showMenu(View v) {
		LinearLayout menu = (LinearLayout) findViewById(R.id.menuDrawers);

		menu.setVisibility(LinearLayout.VISIBLE);
		ListView homeList = (ListView) findViewById(R.id.listMenu);
		homeList.setAdapter(new MenuArrayAdapter(this,
				Constant.HOME_MENU));
		homeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View arg1,
					int index, long arg3) {
				selectedIndex(index);

			}

		});
	}
	
	/**
	 * Exposed to page JavaScript under the name "WebAppInterface". It keeps the context it was
	 * built with, and a page calling showToast(text) passes that text to Customlog.makeText with a
	 * short duration.
	 */
	public class WebAppInterface {
	    Context _context;

	    WebAppInterface(Context c) {
	        _context = c;
	    }

	    @JavascriptInterface
	    public void showToast(String toast) {
	        Customlog.makeText(_context, toast, Toast.LENGTH_SHORT);
	    }
	}


}
