/*
 * Holds one poll's settings and its list of answers. buildOption fills that list from a question
 * JSON object and adds each answer's vote count into accumulateVote, which the result view uses as
 * the divisor for percentages. Set label before calling buildOption, because every answer copies
 * it at that moment.
 */
package com.bradatra.secondscreen.activities.polling;

import com.bradatra.secondscreen.Customlog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Poll {
	public int id;
	public String title;
	public String desc;
	public String label;
	public String sdc;
	public String keyword;
	public int showResult;
	public int limited;
	public int accumulateVote = 0;
	public int voteByMe = 0;
	List<Option> options;

public void buildOption(JSONObject question)
	{
	options= new ArrayList<Option>();
	 try {
	    title=question.getString("question");
		JSONArray optionsJson = question.getJSONArray("options");
		 for (int i=0; i < optionsJson.length() ; i++)
	        {

			 Option opt = new Option();
			 JSONObject temp = optionsJson.getJSONObject(i);
			 opt.id=Integer.parseInt(temp.getString("id"));
			 opt.text=temp.getString("option");
			 opt.buttonlabel=label;
			 opt.subkeyword=temp.getString("keyword");
			 opt.thumb=temp.getString("thumbnail");
			 opt.total=Integer.parseInt(temp.getString("total_polling"));
			 // Counts are added onto the current value, which starts at 0 for a new Poll.
			 accumulateVote = accumulateVote+opt.total;
			 options.add(opt);
	        }
		 
		 
	 } catch (JSONException e) {
		 // After a JSON error, options keeps the answers added so far, and title may already be
		 // set.
		 Customlog.d("JsonException polling", e.getMessage());
}
	}
	

}
