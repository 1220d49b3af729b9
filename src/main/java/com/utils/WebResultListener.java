package com.utils;

public interface WebResultListener {

	/**
	 * result is typed Object, so implementations must cast it.
	 */
	public void onResult(String url, String chkSum, Object result);
	
}
