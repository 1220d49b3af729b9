/*
 * Shows one image and offers the app's shared navigation. Picasso loads the image from the URL in
 * the "filepath" extra, with a transparent placeholder while loading and a no-image drawable on
 * failure. showMenu makes the drawer visible and fills it from HOME_MENU. A row click goes to
 * selectedIndex, which hides the drawer and opens the screen for that row. Each of the remaining
 * view handlers opens one fixed screen.
 */
package com.bradatra.secondscreen.activities.leaf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.library.utils.Constant;
import com.bradatra.secondscreen.Cons;
import com.bradatra.secondscreen.activities.menu.SecondScreenAboutUs;
import com.bradatra.secondscreen.activities.menu.SecondScreenContact;
import com.bradatra.secondscreen.activities.menu.UserProfile;
import com.bradatra.secondscreen.activities.notif.Notification;
import com.bradatra.secondscreen.adapter.MenuArrayAdapter;
import com.bradatra.secondscreen.mnctv.R;
import com.bradatra.secondscreen.qrcode.QRInbox;
import com.bradatra.secondscreen.qrcode.QRScanner;
import com.bradatra.secondscreen.view.SquareBoxImageView;
import com.squareup.picasso.Picasso;

public class AvatarPreview extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.avatar_view);

        // The "filepath" extra is required, since trim on a missing extra throws and the screen
        // does not open.
        String imageURL = getIntent().getStringExtra("filepath").trim();
        ProgressBar bar = (ProgressBar) findViewById(R.id.progressBarAva);
        SquareBoxImageView frameImage = (SquareBoxImageView) findViewById(R.id.imageFrame);
        Picasso.with(this).load(imageURL).placeholder(R.color.transparent).error(R.drawable.ic_no_image).into(frameImage);
    }

    /**
     * Each public method taking a single View has the shape of an android:onClick handler.
     */
    public void goBack(View view) {
        finish();
    }

    public void dismisMenu(View view) {
        LinearLayout menu = (LinearLayout) findViewById(R.id.menuDrawers);
        if(menu.getVisibility() == View.VISIBLE) {
            menu.setVisibility(View.GONE);
        }
    }

    /**
     * position comes from a row of the list built from HOME_MENU, so the lookups at indexes 2 and
     * 3 stay within that array. Row 0 opens the profile and row 1 the QR inbox. Rows 2 and 3 pass
     * the row's label as "title" and a URL constant as "description". Any other row only closes
     * the drawer.
     */
    protected void selectedIndex(int position) {
        LinearLayout menu = (LinearLayout) findViewById(R.id.menuDrawers);
        if(menu.getVisibility() == View.VISIBLE) {
            menu.setVisibility(View.GONE);
        }

        switch (position) {
            case 0:
                Intent mainIntent = new Intent(getApplicationContext(), UserProfile.class);
                startActivity(mainIntent);
                break;
            case 1:
                Intent mainIntent2 = new Intent(getApplicationContext(), QRInbox.class);
                startActivity(mainIntent2);
                break;
            case 2:
                Intent mainIntent3 = new Intent(getApplicationContext(), SecondScreenContact.class);
                mainIntent3.putExtra("title", Constant.HOME_MENU[position]);
                mainIntent3.putExtra("description", Cons.CONTACT_URL);
                startActivity(mainIntent3);
                break;
            case 3:
                Intent mainIntent4 = new Intent(getApplicationContext(), SecondScreenAboutUs.class);
                mainIntent4.putExtra("title", Constant.HOME_MENU[position]);
                mainIntent4.putExtra("description", Cons.ABOUT_URL);
                startActivity(mainIntent4);
                break;
            default:
                break;
        }
    }

    public void scanQRCode(View view) {
        Intent i = new Intent(getApplicationContext(), QRScanner.class);
        startActivity(i);
    }

    public void notificationIcon(View view) {
        Intent i = new Intent(getApplicationContext(), Notification.class);
        startActivity(i);
    }

    public void streamIcon(View view) {
        Intent mainIntent = new Intent(getApplicationContext(), StremingActivity.class);
        startActivity(mainIntent);
    }

    /**
     * Each call installs a new adapter and listener over the previous ones, so reopening the
     * drawer rebuilds the list from HOME_MENU.
     */
    public void showMenu(View view) {
        LinearLayout layout = (LinearLayout) findViewById(R.id.menuDrawers);
        layout.setVisibility(View.VISIBLE);
        ListView homeList = (ListView) findViewById(R.id.listMenu);
        homeList.setAdapter(new MenuArrayAdapter(this, Constant.HOME_MENU));
        homeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                selectedIndex(arg2);
            }
        });
    }
}
