/*
 * Parses one quiz question's text and its options from JSON, marking an option as the answer only
 * when is_answer is exactly "1".
 */
package com.library.quiz;

import com.library.utils.CustomLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Question {
	public String text="";
	List<Option> options;
	String Err = "Question";
	public void buildOption(JSONObject question){
		// Options are reset on each call. A JSONException keeps the options parsed before it, and
		// a non-numeric id throws uncaught.
		options = new ArrayList<Option>();
			try {
				text = question.getString("question");
				JSONArray optionsJson = question.getJSONArray("options");
				for(int i=0;i<optionsJson.length();i++){
					Option opt = new Option();
					JSONObject temp = optionsJson.getJSONObject(i);
					opt.id = Integer.parseInt(temp.getString("id"));
					opt.text = temp.getString("choice");
					opt.isAnswer = temp.getString("is_answer").equals("1");
					options.add(opt);
				}
			} catch (JSONException e) {
				CustomLog.Error(Err, e);
				e.printStackTrace();
			}
	}

}
