/*
 * Fetches one poll, builds the PollBuilder fragment for it and posts a vote when that fragment
 * reports a tap. getPolling must run first: it sets poll, which the fragment renders, and userId,
 * which each vote sends.
 */
package com.library.polling;

import android.app.Activity;

import com.library.utils.Constant;
import com.library.utils.CustomLog;
import com.library.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PollManager implements VoteListener{
	Activity activity;
	String userId;
	Poll poll;
	PollBuilder builder;
	public String desc;
	
	public PollManager(Activity activity) {
		this.activity = activity;
		
	}
	public void getPolling(String pollingId,String userId){
		// Fills the poll id and the user id into the GET_POLL_API template.
		String url = Constant.GET_POLL_API.replace("[poll_id]",pollingId).replace("[uid]", userId);
		this.userId = userId;
		System.out.println(url);
		String result=Utils.getWebContent(url);
		System.out.println(result);
		poll = new Poll();
		try {
			JSONObject jObject;
			jObject = new JSONObject(result);
			JSONObject data=jObject.getJSONObject("data");
			JSONObject dataQuestion = data.getJSONObject("questions");
			desc = data.getString("description");
			poll.desc = desc;
			// The poll id comes from the argument, not from the response. A JSONException partway
			// through leaves poll partly filled.
			poll.id = Integer.parseInt(pollingId);
			poll.showResult = Integer.parseInt(data.getString("show_result"));
			poll.limited = Integer.parseInt(data.getString("limit_type"));
			poll.sdc = data.getString("sdc");
			poll.keyword = data.getString("keyword");
			// Must be set before buildOption, which copies label onto every option.
			poll.label = data.getString("button_label");
			poll.voteByMe = Integer.parseInt(data.getString("vote_by_me"));
			poll.buildOption(dataQuestion);
		} catch (JSONException e) {
			e.printStackTrace();
			CustomLog.Error("JSONException",e);
		}
	}
	/**
	 * Keeps the fragment in builder so onVote can enable its buttons again after a failed post.
	 */
	public PollBuilder createFragment(boolean isresult){
		builder = new PollBuilder();
		builder.activity = activity;
		builder.poll = poll;
		builder.listener = this;
		builder.isresult = isresult;
		return builder;
	}
	@Override
	public void onVote(int optId, int pollId) {
		Map<String, String> postData = new HashMap<String, String>();
		// Sends the poll id as pid, the user from the last getPolling as uid and the option id as
		// poid.
		postData.put("pid",String.valueOf(pollId));
		postData.put("uid",userId);
		postData.put("poid",String.valueOf(optId));
		try {
			String result = Utils.webPost(Constant.POST_POLL_API, "", postData);
			System.out.println(result);
		} catch (Exception e) {
			e.printStackTrace();
			// The tapped button disabled every option; a failed post lets the user vote again.
			builder.enableAllButton();
		}
	}

}
