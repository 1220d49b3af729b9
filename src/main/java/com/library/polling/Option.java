/*
 * Plain data for one poll option, filled by Poll.buildOption and shown by PollBuilder.
 */
package com.library.polling;

public class Option {
	int id;
	String text;
	String buttonlabel;
	String thumb;
	int total;
	String subkeyword;
}
