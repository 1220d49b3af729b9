package com.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.bradatra.secondscreen.Cons;
import com.bradatra.secondscreen.Customlog;
import com.bradatra.secondscreen.UserUtils;
import com.bradatra.secondscreen.model.Structure;

import org.json.JSONObject;

/**
 * Fetches the programme structure from the url it is executed with. An "ok" reply is saved as
 * the cached Structure, its version under Cons.CURR_STRUCTURE_VERSION and "0" (cache is current)
 * under Cons.Structure_Change_State, as StructureService does; anything else changes nothing.
 */
public class ContentUpdaterTask extends AsyncTask<String, Void, String> {
	private Context context;

	public ContentUpdaterTask(Context ctx) {
		context = ctx.getApplicationContext();
	}

	@Override
	protected String doInBackground(String... urls) {
		String data = HttpUtils.getWebContent(urls[0]);
		try {
			if (new JSONObject(data).getString("status").trim().equalsIgnoreCase("ok")) {
				Structure.saveStructure(context, data);
				SharedPreferences.Editor editor = context.getSharedPreferences(Cons.GLOBAL_PREF, Context.MODE_PRIVATE).edit();
				editor.putString(Cons.CURR_STRUCTURE_VERSION, UserUtils.getJSONKey(data, Cons.STRUCTURE_VERSION_TAG));
				editor.putString(Cons.Structure_Change_State, "0");
				editor.commit();
			}
		} catch (Exception e) {
			Customlog.d("ContentUpdaterTask", "no update: " + e);
		}
		return data;
	}
}
