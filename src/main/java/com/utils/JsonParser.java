/*
 * Turns JSON text into plain Java values: a JSON array into a string array, and chosen keys of an
 * object, optionally reached through a chain of nested objects, into a string map. Malformed JSON
 * is logged and yields an empty result, while null array text is reported as a ConnectException.
 */
package com.utils;

import com.bradatra.secondscreen.Customlog;

import java.net.ConnectException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {

    /**
     * Each element comes back through getString, so nested objects arrive as their JSON text; for
     * example [{"a":1},"x"] gives {"{\"a\":1}", "x"}. Malformed text is logged and an empty array
     * is returned.
     */
    public static String[] getJsonObjectsFromArray(String s) throws ConnectException {
        String contentsList[] = new String[0];
	    try {
	        JSONArray playlistJson = new JSONArray(s);

	        contentsList = new String[playlistJson.length()];

	        for (int i=0 ; i < playlistJson.length();  i++){
	        	contentsList[i] = playlistJson.getString(i);
	        }

        } catch (JSONException e) {
            String message = "ContentInfo.getJsonObjectsFromArray:" + e.getMessage();
            Customlog.w("error:", message);
        } catch (NullPointerException ex)
        {
        	Customlog.d("error:", ex.getMessage());
        	// A null input ends here, so callers see it as a failed connection.
        	throw new ConnectException("Connection Failed");
        }

        return contentsList;
    }


    public static HashMap<String, String> fromJsonToMap(String s, String[] attributes) {
        HashMap<String, String> contentsMap = null;

        int numOfAttr = attributes.length;

        try {
            JSONObject json = new JSONObject(s);

            contentsMap = new HashMap<String, String>();

            // Each key is read on its own, so a missing one is logged and skipped: {"title":"A"}
            // with keys title and year yields {title=A}.
            for (int i = 0; i < numOfAttr; i++ ) {
            	try {
            		String attr = attributes[i];
                    String item = json.getString(attr);
                    contentsMap.put(attr, item);
            	} catch (Exception e) {
            		Customlog.w("Exception", e);
            	}
                
            }

        } catch (JSONException jsonEx) {
        	Customlog.i("JsonParser HashMap", "JSONException: " + jsonEx.getMessage());
            contentsMap = new HashMap<String, String>();
        }

        return contentsMap;
    }
    
    
    public static HashMap<String, String> fromJsonToMap(String s, String[] attributes, String[] levels) {
        HashMap<String, String> contentsMap = null;

        int numOfAttr = attributes.length;

        try {
            JSONObject json = new JSONObject(s);

            contentsMap = new HashMap<String, String>();

            for (int i = 0; i < numOfAttr; i++ ) {
            	JSONObject final_ = json;
            	try {
            		// The levels path is walked again for every attribute; with levels data and
            		// info each value is read from json.data.info, and a missing level makes every
            		// key fail, leaving the map empty.
            		for (int k = 0; k < levels.length; k++) {
            			final_ = final_.getJSONObject(levels[k]);
            		}
                    
            		String attr = attributes[i];
                    String item = final_.getString(attr);
                    Customlog.d(attr, item);
                    contentsMap.put(attr, item);
            	} catch (Exception e) {
            		Customlog.w("JsonParser HashMap", e);
            	}
                
            }

        } catch (JSONException jsonEx) {
        	String message = "ContentInfo.fromJson:" + jsonEx.getMessage();
            System.out.println(message);
            contentsMap = new HashMap<String, String>();
        }

        return contentsMap;
    }
    
}
