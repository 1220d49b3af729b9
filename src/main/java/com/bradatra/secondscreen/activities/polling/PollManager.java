/*
 * Fetches a poll's definition over HTTP, copies its settings into a new Poll and into its own
 * public fields, and hands that Poll to PollBuilder fragments. Call getPollingReturn or getPolling
 * before createFragment or createFragmentDisable, because the fragments get whatever Poll the last
 * fetch built. A JSON error partway through leaves that Poll only partly filled.
 */
package com.bradatra.secondscreen.activities.polling;

import android.app.Activity;

import com.bradatra.secondscreen.Cons;
import com.bradatra.secondscreen.Customlog;
import com.utils.HttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PollManager
{
	public String desc;
	public int showResult;
	String userId;
	public String sdcPolling;
	public String keywordPolling;
	public int vote_byMe;
	public int actionPolling;
	public int limit_type;
	Poll poll;
	Activity activity; 
	/**
	 * Returned by getPollingReturn when the response cannot be parsed as JSON.
	 */
	String NOK = "nok";
	String OK = "ok";
	VoteListener listener;
	public  PollManager(Activity activity)
	{
		this.activity=activity;
	}
	
	public  PollManager(Activity activity ,VoteListener listener)
	{
		this.activity=activity;
		this.listener=listener;
	}
	
	/**
	 * Returns the raw response once it parses as JSON, otherwise "nok". Unlike getPolling, it also
	 * sets actionPolling, showResult, sdcPolling and keywordPolling.
	 */
	public String getPollingReturn(String pollingId,String userId)
	{
		String returner = NOK;
		String url=Cons.GET_POLL_API.replace("[poll_id]", pollingId);
		url=url.replace("[uid]",userId);
		// adsClick acts once: the ad id is appended and the flag cleared, so later fetches leave
		// it out.
		if(Cons.adsClick)
		{
			url=url+"&ads="+Cons.adsClickID;
			Cons.adsClick=false;
		}
		
		this.userId=userId;
		System.out.println(url);
		String result =HttpUtils.getWebContent(url);
		System.out.println(result);
		
		// A new Poll replaces the previous one even if parsing then fails.
		poll = new Poll();
		try {
			JSONObject json = new JSONObject(result);
			returner=result;
			JSONObject data =json.getJSONObject("data");
			JSONObject dataQuestion=data.getJSONObject("questions");
			this.desc=data.getString("description");
			// The id comes from the argument, not from the response.
			poll.id=Integer.parseInt(pollingId);
			poll.showResult=Integer.parseInt(data.getString("show_result"));
			showResult=Integer.parseInt(data.getString("show_result"));
			poll.limited=Integer.parseInt(data.getString("limit_type"));
			limit_type=Integer.parseInt(data.getString("limit_type"));
			actionPolling=Integer.parseInt(data.getString("action"));
			poll.sdc=data.getString("sdc");
			sdcPolling=data.getString("sdc");
			keywordPolling = data.getString("keyword");
			poll.keyword=data.getString("keyword");
			poll.label=data.getString("button_label");
			poll.voteByMe=Integer.parseInt(data.getString("vote_by_me"));
			vote_byMe=Integer.parseInt(data.getString("vote_by_me"));
			poll.buildOption(dataQuestion);
		} catch (JSONException e) {
			e.printStackTrace();
			Customlog.d("JSONException", e.getMessage());
		}
		return returner;
	}
	
	public void getPolling(String pollingId, String userId)
	{
		
		String url=Cons.GET_POLL_API.replace("[poll_id]", pollingId);
		url=url.replace("[uid]",userId);
		if(Cons.adsClick)
		{
			url=url+"&ads="+Cons.adsClickID;
			// This path also repeats the user id as a query parameter.
			url=url+"&uid="+userId;
			Cons.adsClick=false;
		}
		
		this.userId=userId;
		System.out.println(url);
		String result =HttpUtils.getWebContent(url);
		System.out.println(result);
		
		poll = new Poll();
		try {
			JSONObject json = new JSONObject(result);
			JSONObject data =json.getJSONObject("data");
			JSONObject dataQuestion=data.getJSONObject("questions");
			this.desc=data.getString("description");
			poll.id=Integer.parseInt(pollingId);
			poll.showResult=Integer.parseInt(data.getString("show_result"));
			poll.limited=Integer.parseInt(data.getString("limit_type"));
			limit_type=Integer.parseInt(data.getString("limit_type"));
			poll.sdc=data.getString("sdc");
			poll.keyword=data.getString("keyword");
			poll.label=data.getString("button_label");
			poll.voteByMe=Integer.parseInt(data.getString("vote_by_me"));
			vote_byMe=Integer.parseInt(data.getString("vote_by_me"));
			poll.buildOption(dataQuestion);
		} catch (JSONException e) {
			e.printStackTrace();
			Customlog.d("JSONException", e.getMessage());
		}
	}
	public PollBuilder createFragment(boolean isresult)
	{
		// PollBuilder takes its data through fields, so each one is assigned here.
		PollBuilder fragment =new PollBuilder();
		fragment.activity=activity;
		fragment.poll=poll;
		fragment.listener=listener;
		fragment.isresult=isresult;
		return fragment;
	}
	public PollBuilder createFragmentDisable(boolean isresult)
	{
		// Built with the vote areas hidden, unless isresult draws result rows instead.
		PollBuilder fragment =new PollBuilder(true);
		fragment.activity=activity;
		fragment.poll=poll;
		fragment.listener=listener;
		fragment.isresult=isresult;
		return fragment;
	}
}
