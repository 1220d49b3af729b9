/*
 * Shows one poll's comment timeline in a pull-to-refresh list and loads more comments as the user
 * scrolls. onCrete reads pollingId and title from the intent, builds the adapter, and wires up the
 * refresh, scroll and item listeners. loadContent fills in the URL template on a new thread, and
 * HttpUtils.webGet reports back through onResult, which parses the details array into Content
 * items on the UI thread. lastRow is the page counter that all of these paths share; a refresh
 * sets it back to 0. Tapping an item opens WriteComment with that item and every loaded item as
 * bundles.
 */
package com.bradatra.secondscreen.activities.polling;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.library.utils.Constant;
import com.bradatra.secondscreen.Cons;
import com.bradatra.secondscreen.Customlog;
import com.bradatra.secondscreen.activities.WriteComment;
import com.bradatra.secondscreen.activities.WriteTimelinePolling;
import com.bradatra.secondscreen.adapter.TimeLineAdapterList;
import com.bradatra.secondscreen.mnctv.R;
import com.bradatra.secondscreen.model.Content;
import com.bradatra.secondscreen.view.PullToRefreshListView;
import com.utils.ContentUpdaterTask;
import com.utils.HttpUtils;
import com.utils.JsonParser;
import com.utils.WebResultListener;

import de.quist.app.errorreporter.ExceptionReporter;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PollComment extends Activity implements WebResultListener {
	

	PullToRefreshListView contentList;
	TimeLineAdapterList adapter;
	ArrayList<Content> contents;
	
	
	/**
	 * Dialog id passed to showDialog and matched in onCreateDialog.
	 */
	static final int LOADING_PROGRESS = 0;
	ProgressDialog progressDialog;
	
	/**
	 * Incremented before each request, so the first request asks for rows=1.
	 */
	int lastRow = 0;
	String WEB_CONTEXT = "SecondScreen";
	String pollingId;
	String layoutTitle;



	public void onCrete(Bundle savedInstanceState){
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_other);
		ExceptionReporter.register(this);
		
		// Both extras must be present, since trim is called on them.
		pollingId= getIntent().getStringExtra("pollingId").trim();
		layoutTitle= getIntent().getStringExtra("title").trim();
		String uid = loadPreferences(Cons.PREF_USR_ID);
		contents = new ArrayList<Content>();
		adapter = new TimeLineAdapterList(this, this,R.layout.item_adapter_timeline, contents,5,uid);
		contentList = (PullToRefreshListView) findViewById(R.id.programListView);
		contentList.setAdapter(adapter);
		contentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    public void onItemClick(AdapterView<?> parent, final View view,int position, long id) {
		      timelineItemSelect(position);
		    }
		  });
		contentList.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// Starts paging over from the first page, on an emptied list.
				lastRow=0;
				adapter.clear();
				adapter.notifyDataSetChanged();
				loadContent(Cons.commentPolling,WEB_CONTEXT);
				// The refresh spinner stops after 2 seconds, whether or not the response has
				// arrived.
				contentList.postDelayed(new Runnable() {

					public void run() {
						
						contentList.onRefreshComplete();
					}
				}, 2000);
			}
		});
		contentList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		contentList.setOnScrollListener(new AbsListView.OnScrollListener() {

			// Remembers the value that last triggered a load, so repeated scroll events at the
			// same position don't request again.
			int lastVisual = 0;

			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			// loads the next page once the list is scrolled past its end
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Example: firstVisibleItem 0, visibleItemCount 5 and totalItemCount 5 give 6,
				// which is more than 5, so a load starts. The next event with the same numbers
				// gives 6, equal to lastVisual, so nothing is loaded.
				int lastInScreen = firstVisibleItem + 1 + visibleItemCount;
				if ((lastInScreen > totalItemCount)
						&& (lastInScreen != lastVisual)) {
					lastVisual = lastInScreen;
					loadContent(Cons.commentPolling, WEB_CONTEXT);
				}
			}
		});
	
		
	}
	protected void timelineItemSelect(int position) {
		Customlog.d("data", String.valueOf(position));
		Content content = adapter.getItem(position);
		Intent i = new Intent(getApplicationContext(), WriteComment.class);
		i.putExtra("data", content.getContentAsBundle());
		// Lets WriteComment receive every loaded item, not just the tapped one.
		i.putExtra("allData",allBundle());
		startActivity(i);
		overridePendingTransition(R.anim.open_next, R.anim.close_main);

	}

	/**
	 * Keys are the positions as strings: "0", "1", and so on.
	 */
	public Bundle allBundle()
	{
		Bundle allData = new Bundle();
		for (int i = 0; i < adapter.getCount(); i++) {
			Content content = adapter.getItem(i);
			allData.putBundle(String.valueOf(i),content.getContentAsBundle());
		}
		return allData;
	}
	private void loadContent(final String url, final String context) {
		// Only the first showDialog call runs onCreateDialog; that call sets progressDialog, which
		// onResult dismisses.
		showDialog(LOADING_PROGRESS);
		Thread thread = new Thread() {
			public void run() {
				Customlog.d("loadContent", "loadContent");
				// The increment runs on the worker thread, before the URL is built.
				lastRow++;
				String tempUrl = url;
				// Fills in the [userid], [polling_id] and [rows] placeholders of the template.
				tempUrl = tempUrl.replace("[userid]", loadPreferences(Cons.PREF_USR_ID));
				tempUrl = tempUrl.replace("[polling_id]", pollingId);
				tempUrl = tempUrl.replace("[rows]", String.valueOf(lastRow));
				Customlog.d("url", tempUrl);
				try {
					HttpUtils.webGet(tempUrl, context, PollComment.this);
				} catch (NullPointerException e) {
				}
			}
		};
		thread.start();
	}

	@Override
	public void onResult(final String data, String context, Object addData) {
		if (progressDialog.isShowing())
			progressDialog.dismiss();

		// A missing or empty response shows a connection error toast and adds nothing.
		if (data == null || data.length() == 0) {
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(getApplicationContext(),
							R.string.toast_error_connection, Toast.LENGTH_SHORT)
							.show();
				}
			});
		} else {
			runOnUiThread(new Runnable() {
				public void run() {

					HashMap<String, String> map = new HashMap<String, String>();

					try {
						JSONObject json = new JSONObject(data);
						// The data field holds JSON text, which is parsed a second time to reach
						// details.
						JSONObject mainJson = new JSONObject(json.getString("data").trim());
						
						String JSONArrayList = mainJson.getString("details").trim();
						String[] arrStrJson = JsonParser.getJsonObjectsFromArray(JSONArrayList);
						
						// Only these keys are copied from each comment object into its map.
						String[] attributes = { "id", "title", "description",
								"category", "type", "total_comment",
								"total_like", "like_by_me", "user_id",
								"user_name", "avatar", "program", "date" };
						
						for (int i = 0; i < arrStrJson.length; i++) {
							map = JsonParser.fromJsonToMap(arrStrJson[i],
									attributes);
							// Entries that produce an empty map are skipped.
							if (!map.isEmpty()) {
								adapter.add(new Content(map));
								Customlog.d("lastrow",
										String.valueOf(lastRow));
							}

						}

					} catch (JSONException e) {

						e.printStackTrace();
					} catch (ConnectException e) {

						e.printStackTrace();
					}

				}
			});
		}

	}

	
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case LOADING_PROGRESS:
			// Cancelable, so the user can dismiss it while a request is still running.
			progressDialog = ProgressDialog.show(this, "",
					Constant.USER_WAIT, true);
			progressDialog.setCancelable(true);
			return progressDialog;
		}
		return super.onCreateDialog(id);
	}

	private String loadPreferences(String key) {
		SharedPreferences prefs = getSharedPreferences(Cons.GLOBAL_PREF,
				Context.MODE_PRIVATE);
		// Returns an empty string when the key has never been saved.
		return prefs.getString(key, "");
	}

	private void savePreferences(String key, String value) {
		SharedPreferences sharedPreferences = getApplicationContext()
				.getSharedPreferences(Cons.GLOBAL_PREF, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(key, value);
		editor.commit();
	}

	

	private void updateData(String version) {
		// Both the server version and the stored version must parse as integers; an update starts
		// only when they differ.
		int serverVersion = Integer.parseInt(version);
		int currentVersion = Integer.parseInt(loadPreferences(Cons.CURR_STRUCTURE_VERSION));
		if (serverVersion != currentVersion) {
			String programUrl = Cons.getProgram;
			programUrl = programUrl.replace("[userid]", Cons.NEW_MEDIA_ID);
			ContentUpdaterTask updaterTask = new ContentUpdaterTask(this);
			updaterTask.execute(new String[]{programUrl});
		}
	}


	


	public void writeTimeline(View view) {
		Intent i = new Intent(getApplicationContext(), WriteTimelinePolling.class);
		// The poll id is passed under the key ugid.
		i.putExtra("ugid", pollingId );
		i.putExtra("titlePage", layoutTitle );
		startActivity(i);
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	

	public void goBack(View view) {
		finish();
	}
}
