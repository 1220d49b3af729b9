/*
 * Builds side menu rows from an array of labels, setting each row's text and choosing its icon by
 * matching the label.
 */
package com.bradatra.secondscreen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradatra.secondscreen.mnctv.R;

public class MenuArrayAdapter extends ArrayAdapter<String>{
	private final Context context;
	private final String[] values;

	public MenuArrayAdapter(Context context, String[] values) {
		super(context, R.layout.list_menu, values);
		this.context = context;
		this.values = values;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflates a new row on every call rather than reusing convertView; attachToRoot is false
		// so the parent's layout params apply without adding the row.
		View rowView = inflater.inflate(R.layout.list_menu, parent, false);

		TextView titleText = (TextView) rowView.findViewById(R.id.menuTitle);
		ImageView imageView = (ImageView) rowView.findViewById(R.id.menuImage);
		titleText.setText(values[position]);
		// Change icon based on name
		String menuName = values[position];

		// Matching is exact and case-sensitive, so "Contact" or any other unlisted label falls
		// through to the launcher icon.
		if (menuName.equals("MY PROFILE")) {
			imageView.setImageResource(R.drawable.ic_menu_profile);
		} else if (menuName.equals("INBOX QR CODE")) {
			imageView.setImageResource(R.drawable.ic_menu_inboxqr);
		} else if (menuName.equals("CONTACT")) {
			imageView.setImageResource(R.drawable.ic_menu_contact);
		} else if (menuName.equals("ABOUT US")) {
			imageView.setImageResource(R.drawable.ic_menu_about);
		} else {
			imageView.setImageResource(com.library.R.drawable.ic_launcher);
		}

		return rowView;
	}
}
