/*
 * Splits path and URL strings on their last '/', '=' or '.' and checks an extension against fixed
 * image and video lists. Each split returns the whole input when the separator is missing or
 * nothing follows it, and a null input throws NullPointerException.
 */
package com.utils;

import android.util.Log;

import java.io.File;

public class FileUtils
{
	public static boolean fileExists(String filePath)
	{
		return (new File(filePath)).exists();
	}
	
	/**
	 * e.g. "a/b/c.jpg" gives "c.jpg", while "a/b/" leaves an empty tail and so returns "a/b/".
	 */
	public static String getFileName(String paramFile)
	{
		String fileName = paramFile;
		int ind = paramFile.toString().lastIndexOf('/');
		
		if (ind >= 0)
		{
			fileName = paramFile.toString().substring(ind + 1);
		}
		
		if (fileName.equals(""))
		{
			// then maybe it's already a filename.
			fileName = paramFile;
		}
		
		return fileName;
	}
	
	/**
	 * e.g. "get?file=x.png" gives "x.png".
	 */
	public static String getFileName2(String paramFile)
	{
		String fileName = paramFile;
		int ind = paramFile.toString().lastIndexOf('=');
		
		if (ind >= 0)
		{
			fileName = paramFile.toString().substring(ind + 1);
		}
		
		if (fileName.equals(""))
		{
			// then maybe it's already a filename.
			fileName = paramFile;
		}
		
		return fileName;
	}
	
	public static String getFileExt(String paramFile)
	{
		String fileName = paramFile;
		int ind = paramFile.toString().lastIndexOf('.');
		
		if (ind >= 0)
		{
			fileName = paramFile.toString().substring(ind + 1);
		}
		
		if (fileName.equals(""))
		{
			// then maybe it's already a filename.
			fileName = paramFile;
		}
		
		return fileName;
	}
	
	/**
	 * Returns the matching position in the list, e.g. "a.png" gives 3; no match gives 0, and so
	 * does an extension of "format", which sits at position 0.
	 */
	public static Integer allowedFileImage(String paramFile)
	{
		int index = 0;
		String[] allowed = {"format", "jpeg", "jpg", "png", "bmp"};
		String extFile = getFileExt(paramFile);
		Log.d("Format",extFile);
		for (int i = 0; i < allowed.length; i++) 
		{
			if (allowed[i].equalsIgnoreCase(extFile)) {
				index = index + i;
				break;
			}
		}
		
		return index;
	}
	
	public static Integer allowedFileVideo(String paramFile)
	{
		int index = 0;
		String[] allowed = {"format", "3gp", "mp4"};
		String extFile = getFileExt(paramFile);
		Log.d("Format", extFile);
		
		for (int i = 0; i < allowed.length; i++) 
		{
			if (allowed[i].equalsIgnoreCase(extFile)) {
				index = index+i;
				break;
			}
		}
		
		return index;
	}
}
