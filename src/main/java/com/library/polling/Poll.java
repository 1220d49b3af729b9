/*
 * Holds one poll's settings and turns its question JSON into a list of Option rows that
 * PollBuilder renders.
 */
package com.library.polling;

import com.library.utils.CustomLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Poll {
	public int id;
	public String label;
	public String keyword;
	public String sdc;
	public String desc;
	public int limited;
	public int showResult;
	public String title;
	public int voteByMe = 0;
	List<Option> options;
	/**
	 * Replaces options on each call. label must already be set, because each option copies it as
	 * its button text. A JSONException stops the loop and keeps the options added so far.
	 */
	public void buildOption(JSONObject question){
		options = new ArrayList<Option>();
			try {
				title = question.getString("question");
				JSONArray optionsJson = question.getJSONArray("options");
				for(int i=0;i<optionsJson.length();i++){
					Option opt = new Option();
					JSONObject temp = optionsJson.getJSONObject(i);
					// A non-numeric id or total_polling throws NumberFormatException, which this
					// catch does not handle.
					opt.id = Integer.parseInt(temp.getString("id"));
					opt.text = temp.getString("option");
					opt.buttonlabel = label;
					opt.subkeyword = temp.getString("keyword");
					opt.thumb = temp.getString("thumbnail");
					opt.total = Integer.parseInt(temp.getString("total_polling"));
					options.add(opt);
				}
			} catch (JSONException e) {
				CustomLog.Error("JsonException polling", e);
				e.printStackTrace();
			}
	}

}
