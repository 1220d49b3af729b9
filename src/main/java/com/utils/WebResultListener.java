package com.utils;

public interface WebResultListener {

	/**
	 * addData is typed Object, so implementations must cast it.
	 */
	public void onResult(String data, String context, Object addData);
	
}
