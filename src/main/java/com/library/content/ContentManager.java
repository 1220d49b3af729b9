/*
 * Downloads a JSON document and returns its status string and its trimmed data.details text as a
 * two-element array.
 */
package com.library.content;

import android.app.Activity;

import com.library.utils.Constant;
import com.library.utils.Utils;

import org.json.JSONObject;

public class ContentManager {
	Activity mActivity;
	String contentAPI="";
	public ContentManager(Activity mActivity) {
		this.mActivity = mActivity;
	}
	
	public String[] getContentList(String url){
		String result=Utils.getWebContent(url);
		System.out.println("result "+result);
		// Stays Constant.RETURN_OTHER when the response is not parseable JSON; content stays empty
		// unless data.details was read.
		String status=Constant.RETURN_OTHER;
		String content="";
		try {
			JSONObject jObject = new JSONObject(result);
			status=jObject.getString("status");
			JSONObject data=jObject.getJSONObject("data");
			content=data.getString("details").trim();
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
		return new String[]{status,content};
	}
}
