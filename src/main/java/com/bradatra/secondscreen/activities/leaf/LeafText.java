/*
 * Shows a text item passed in the launching intent: a title, a description that is either plain or
 * HTML, and an optional image loaded through ImageLoader. onCreate reads the extras, sends an
 * analytics screen view and fills the layout. The other methods run the slide-out menu and open
 * other app screens, as in the image screen.
 */
package com.bradatra.secondscreen.activities.leaf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.library.utils.Constant;
import com.bradatra.secondscreen.Cons;
import com.bradatra.secondscreen.UserUtils;
import com.bradatra.secondscreen.activities.menu.SecondScreenAboutUs;
import com.bradatra.secondscreen.activities.menu.SecondScreenContact;
import com.bradatra.secondscreen.activities.menu.UserProfile;
import com.bradatra.secondscreen.activities.notif.Notification;
import com.bradatra.secondscreen.adapter.MenuArrayAdapter;
import com.bradatra.secondscreen.mnctv.R;
import com.bradatra.secondscreen.qrcode.QRInbox;
import com.bradatra.secondscreen.qrcode.QRScanner;
import com.bradatra.secondscreen.view.BoxImageView;
import com.utils.ImageLoader;

/**
 * 
 * @Name : LeafText.java
 * @Package : com.bradatra.secondscreen.activities.leaf
 * @Description : Leaf Text
 */

public class LeafText extends Activity {

	ImageLoader imageLoader;
	String textImageThumb = "";
	/**
	 * Length of the image URL and index of its last slash. Both stay 0 when the "image" extra is
	 * missing, and together they tell whether the URL ends in a file name.
	 */
	int lenImage = 0;
	int lastSlash = 0;
	/**
	 * Any value other than 1, including the default 2, shows the description as-is.
	 */
	int txtSrc = 2; // 1: description is HTML
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.leaf_text);

		// The "title" and "desc" extras are required: a missing one makes trim throw.
		String textTitle = getIntent().getStringExtra("title").trim();
		try{
			// A missing or non-numeric "scr" extra keeps the default of 2.
			String textSource = getIntent().getStringExtra("scr").trim();
			txtSrc = Integer.parseInt(textSource);
		}catch (Exception e){}

		try{
			textImageThumb = getIntent().getStringExtra("image").trim();
			lenImage = textImageThumb.length();
			lastSlash = textImageThumb.lastIndexOf("/");
		}catch (Exception e){}

		String textDesc = getIntent().getStringExtra("desc").trim();
		// An empty description, or the literal text "null", is replaced with a fixed placeholder
		// message in quotes.
		if(textDesc.length()<1 || textDesc==null || textDesc.equalsIgnoreCase("null")){textDesc = "\"Gagal mengambil data\"";}
		
		TextView pageTitle_ = (TextView) findViewById(R.id.ugcHeadTitle);
		pageTitle_.setText(textTitle.toUpperCase());
		TextView titleText = (TextView) findViewById(R.id.infoTitle);
		TextView descText = (TextView) findViewById(R.id.infoDesc);

		RelativeLayout imageLayout = (RelativeLayout) findViewById(R.id.layoutImage);
		BoxImageView imageNotif = (BoxImageView) findViewById(R.id.imageNotif);

		//setup for GA
		Tracker easyTracker = EasyTracker.getInstance(this);
		// Without a "ga_data" extra, trim throws and the catch uses a fixed content/text label.
		try{String GA_DATA = getIntent().getStringExtra("ga_data").trim();
		easyTracker.set("&cd", (GA_DATA + " | " + textTitle));
		}catch (Exception e) {
			easyTracker.set("&cd", "CONTENT | TEXT" + " | " + textTitle);
		}
		easyTracker.send(MapBuilder.createAppView().build());

		//set image
		System.out.println(lenImage);
		System.out.println(lastSlash);
		// The image area is hidden when the URL is empty or ends in a slash. "img/" has length 4
		// and last slash 3, so 3 equals 4-1 and it is hidden; "img/a.png" has length 9 and last
		// slash 3, so it loads.
		if(textImageThumb.length()<1 || (lenImage-1)==lastSlash){
			imageLayout.setVisibility(View.GONE);
		}else{			
			ProgressBar pb = (ProgressBar) findViewById(R.id.progressBarImage);
			imageLoader = new ImageLoader(this);
			imageLoader.DisplayImage(textImageThumb, imageNotif, pb);
		}

		//set text
		titleText.setText(textTitle);
		// The regexRemover output is used only in the HTML branch, where
		// Html.fromHtml(...).toString() keeps the text and drops the markup; the plain branch
		// shows the raw description.
		String textRegex = UserUtils.regexRemover(textDesc);
		if(txtSrc==1){descText.setText(Html.fromHtml(textRegex).toString());}else{descText.setText(textDesc);}
	}

	public void goBack( View view ){
		finish();
	}

	//Menu
	public void dismisMenu(View view){
		LinearLayout menu = (LinearLayout) findViewById(R.id.menuDrawers);
		// 0 is View.VISIBLE, so the menu is hidden only when it is showing.
		if(menu.getVisibility()==0){
			menu.setVisibility(View.GONE);
		}
	}

	protected void selectedIndex(int position) {
		LinearLayout menu = (LinearLayout) findViewById(R.id.menuDrawers);
		if(menu.getVisibility()==0){
			menu.setVisibility(View.GONE);
		}

		// Positions 0 to 3 open the profile, QR inbox, contact and about screens; other positions
		// only close the menu. Contact and about take their title from HOME_MENU at the same
		// index.
		switch (position) {
		case 0:
			startActivity(new Intent(getApplicationContext(),UserProfile.class));
			break;
		case 1:
		    startActivity(new Intent(getApplicationContext(),QRInbox.class));
			break;
		case 2:
			Intent i = new Intent(getApplicationContext(), SecondScreenContact.class);
			i.putExtra("title", Constant.HOME_MENU[position]);
			i.putExtra("description", Cons.CONTACT_URL);
			startActivity(i);			
			break;
		case 3:
			Intent ss = new Intent(getApplicationContext(), SecondScreenAboutUs.class);
			ss.putExtra("title", Constant.HOME_MENU[position]);
			ss.putExtra("description", Cons.ABOUT_URL);
			startActivity(ss);		
			break;
		default:
			break;
		}
	}

	public void scanQRCode(View view){
		startActivity(new Intent(getApplicationContext(),QRScanner.class));
	}

	public void notificationIcon(View view){
		startActivity(new Intent(getApplicationContext(),Notification.class));
	}
	
	public void streamIcon(View view){
		startActivity(new Intent(getApplicationContext(),StremingActivity.class));
	}
	
	public void showMenu(View view){
		LinearLayout menu = (LinearLayout) findViewById(R.id.menuDrawers);
		menu.setVisibility(View.VISIBLE);	
		ListView homeList = (ListView)  findViewById(R.id.listMenu);
		// A fresh adapter and listener are set each time the menu opens; a tap passes its row to
		// selectedIndex.
		MenuArrayAdapter dataAdapter = new  MenuArrayAdapter(this,  Constant.HOME_MENU);					
		homeList.setAdapter(dataAdapter);
		homeList.setOnItemClickListener(new  AdapterView.OnItemClickListener() {    	   	
			@Override	  			
			public  void onItemClick(AdapterView<?>  arg0,  View  arg1,  int  arg2,  long  arg3)  { 				
				selectedIndex(arg2);
			}
		});		
	}
}
