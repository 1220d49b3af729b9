/*
 * Lists one level of program menu entries from a JSON array string passed in the intent, under the
 * title it is given. loadContent turns each array element into a Content row in the adapter, and a
 * tap goes to showDetailScreen. A row with non-empty "menus" reopens this same activity on that
 * nested JSON, so the tree is walked one level per activity. Otherwise the numeric "type" in the
 * row's component JSON chooses the next screen. Back and goBack both close the screen.
 */
package com.bradatra.secondscreen.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.bradatra.secondscreen.Cons;
import com.bradatra.secondscreen.Customlog;
import com.bradatra.secondscreen.UserUtils;
import com.bradatra.secondscreen.activities.leaf.ContentView;
import com.bradatra.secondscreen.activities.leaf.LeafWebview;
import com.bradatra.secondscreen.activities.polling.PollingActivity;
import com.bradatra.secondscreen.activities.quiz.QuizActivity;
import com.bradatra.secondscreen.adapter.ProgramAdapterList;
import com.bradatra.secondscreen.mnctv.R;
import com.bradatra.secondscreen.model.Content;
import com.utils.ImageLoader;
import com.utils.JsonParser;

import de.quist.app.errorreporter.ExceptionReporter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

public class ProgramListSubProgram_old extends Activity {

	static final int LOADING_PROGRESS = 0;
	boolean featured = false;
	/**
	 * Holds the rows; loadContent adds to it, and showDetailScreen and allBundle read it by
	 * position.
	 */
	ProgramAdapterList adapter;
	ArrayList<Content> contents;
	int lastRow = 0;
	public ImageLoader imageLoader;
	String WEB_CONTEXT = "SecondScreen";
	String JSONList = "";
	ProgressDialog progressDialog;

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.subprogram_);
		ExceptionReporter.register(this);
		// Both extras must be present: a missing one makes getStringExtra return null, and trim
		// then throws.
		String data = getIntent().getStringExtra("data").trim();
		String subTitle = getIntent().getStringExtra("titleSubProgram").trim();
		imageLoader = new ImageLoader(this);
		contents = new ArrayList<Content>();
		adapter = new ProgramAdapterList(this, this,
				R.layout.item_adapter_program_list, contents, 5);

		TextView ugcHeadTitle = (TextView) findViewById(R.id.ugcHeadTitle);
		ugcHeadTitle.setText(subTitle);
		ListView ugcList = (ListView) findViewById(R.id.programListView);
		ugcList.setAdapter(adapter);
		ugcList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				showDetailScreen(arg2);
			}
		});

		Customlog.d("data", data);

		try {
			loadContent(data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ugcList.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);

	}

	/**
	 * Builds one Content per array element, using only the listed fields and skipping elements
	 * that map to an empty map. Any exception is caught inside, so a failure part way through
	 * keeps the rows added so far.
	 */
	private void loadContent(String JSONData) throws JSONException {
		HashMap<String, String> contentMap = new HashMap<String, String>();
		try {
			String[] arrStrJson = JsonParser.getJsonObjectsFromArray(JSONData);
			String[] fields = { "id", "title", "description", "url", "parent",
					"priority", "thumbnail_1", "thumbnail_2", "component",
					"menus" };
			for (int i = 0; i < arrStrJson.length; i++) {
				contentMap = JsonParser.fromJsonToMap(arrStrJson[i], fields);
				if (!contentMap.isEmpty())
					adapter.add(new Content(contentMap));
			}

		} catch (Exception e) {
		}
	}

	protected void showDetailScreen(int paramInt) {

		Content content = adapter.getItem(paramInt);
		int isEmpty = 0;
		try {
			// A null menus value throws and is caught, so isEmpty stays 0 and the row is routed by
			// its component.
			isEmpty = content.getMenus().length();
		} catch (Exception e) {
		}

		if (isEmpty > 0) {

			Intent localIntent = new Intent(this,
					ProgramListSubProgram_old.class);
			localIntent.putExtra("data", content.getMenus());
			localIntent.putExtra("titleSubProgram", content.getTitle());
			startActivity(localIntent);

		} else {
			// The component must carry a numeric "type"; a missing or non-numeric value leaves
			// the tap unhandled.
			String ComString = UserUtils.getJSONKey(content.getComponent(),
					"type");
			int compType;
			try {
				compType = Integer.parseInt(ComString);
			} catch (NumberFormatException e) {
				return;
			}

			// Types 1, 2, 3 and 6 pass the whole row as a Bundle under "data" and start the target
			// screen.
			if (compType == 1) { // contentlist
				Customlog.d("compType == 1", "compType == 1");
				Intent localIntent = new Intent(this, ContentList.class);
				localIntent.putExtra("data", content.getContentAsBundle());
				startActivity(localIntent);
			} else if (compType == 2) // ugclist
			{
				Customlog.d("compType", "ProgramListUGC");
				Intent localIntent = new Intent(this, ProgramListUGC.class);
				localIntent.putExtra("data", content.getContentAsBundle());
				startActivity(localIntent);
			} else if (compType == 3) // Timeline activity
			{
				Intent localIntent = new Intent(this, ProgramListTimeline.class);
				localIntent.putExtra("data", content.getContentAsBundle());
				startActivity(localIntent);
			} else if (compType == 4) // polling, not started
			{
				Intent localIntent = new Intent(this, PollingActivity.class);
				localIntent.putExtra("data", content.getContentAsBundle());
			} else if (compType == 5) // quiz, not started
			{
				Intent localIntent = new Intent(this, QuizActivity.class);
				localIntent.putExtra("data", content.getContentAsBundle());
			} else if (compType == 6) // webview
			{
				Intent localIntent = new Intent(this, LeafWebview.class);
				localIntent.putExtra("data", content.getContentAsBundle());
				localIntent.putExtra("titleAds", content.getTitle());
				startActivity(localIntent);
			} else {
				// Every other number, including 0 and values above 6 such as 9, opens ContentView
				// with the raw component JSON string.
				Intent localIntent = new Intent(this, ContentView.class);
				localIntent.putExtra("data", content.getComponent());
				localIntent.putExtra("titleSubProgram", content.getTitle());
				startActivity(localIntent);
			}
		}
	}

	/**
	 * Packs each row's bundle under its position as a string key, so two rows give "0" and "1".
	 */
	public Bundle allBundle() {
		Bundle bundle = new Bundle();
		for (int index = 0; index < adapter.getCount(); index++) {
			Content currentCon = adapter.getItem(index);
			bundle.putBundle(String.valueOf(index),
					currentCon.getContentAsBundle());
		}
		return bundle;
	}

	/**
	 * Returns "" when the key has never been saved.
	 */
	private String loadPreferences(String key) {
		return getSharedPreferences(Cons.GLOBAL_PREF, MODE_PRIVATE).getString(
				key, "");
	}

	/**
	 * commit writes synchronously before returning, so this blocks the calling thread until the
	 * write finishes.
	 */
	private void savePreferences(String key, String value) {
		SharedPreferences sharedPref = getApplicationContext()
				.getSharedPreferences(Cons.GLOBAL_PREF, MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString(key, value);
		editor.commit();
	}

	/**
	 * Back always closes this screen, after the default handling runs.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	public void goBack(View v) {
		finish();
	}

}
