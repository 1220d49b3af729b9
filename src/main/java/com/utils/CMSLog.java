package com.utils;

/**
 * The daily user log: a multipart POST of the handset fields to the given url, as
 * GetStructureTask does it; the reply is not used.
 */
public class CMSLog extends GetStructureTask {

	public CMSLog(String url) {
		super(url);
	}
}
