/*
 * Plays a video whose location comes from the launching Intent's "filepath" extra, using a
 * VideoView with standard media controls. It also hosts the header actions: a menu drawer, QR
 * scanning, notifications and live streaming. onCreate sets up playback once. The public methods
 * taking a View suit click handlers wired from the layout, and selectedIndex is reached only
 * through the list that showMenu builds.
 */
package com.bradatra.secondscreen.activities.leaf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.VideoView;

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

public class LeafVideo extends Activity {
	MediaPlayer mediaPlayer;
	VideoView myVideoView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.leaf_video);
		
		// Any exception during setup ends the activity and passes Constant.UNKNOWN_MESSAGE2 to
		// Customlog.makeText. This includes a missing "filepath" extra, where getStringExtra
		// returns null before trim.
		try{
		String targetUri = getIntent().getStringExtra("filepath")
				.trim();
		Uri uri = Uri.parse(targetUri);
		myVideoView = (VideoView) findViewById(R.id.VideoView1);
		myVideoView.setVideoURI(uri);
		myVideoView.setMediaController(new MediaController(this));
		 myVideoView.requestFocus();
		myVideoView.seekTo(0);
		myVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
			@Override
			public void onCompletion(MediaPlayer mp) {
			// Rewinds to the start when playback ends, so the next play from the controller begins
			// at the first frame.
			myVideoView.seekTo(0);
			}
		});
		myVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mediaPlayer) {
				// Hides the buffering spinner once the source is prepared. isShown also requires
				// its ancestors to be visible, so a spinner inside a hidden parent is left as it
				// is.
				ProgressBar pb = (ProgressBar) findViewById(R.id.progressBarBuffer);
				if (pb.isShown()) {
					pb.setVisibility(View.GONE);
				}
			}
		});
		

			// Called right away; VideoView holds the request and begins playing only when
			// preparation finishes.
			myVideoView.start();
		}catch(Exception e){
			finish();
			Customlog.makeText(this, Constant.UNKNOWN_MESSAGE2, Toast.LENGTH_SHORT);
		}

	}

	public void goBack(View v) {
		finish();
	}
	

	/**
	 * Hides the drawer only if it is visible; on a hidden drawer this does nothing.
	 */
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
	 * Builds a new adapter and click listener on every call, so each opening refills the list from
	 * Constant.HOME_MENU and passes a tapped row's position straight to selectedIndex.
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

}
