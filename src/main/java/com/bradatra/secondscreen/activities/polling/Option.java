/*
 * Holds one poll answer's text, button label, keyword, thumbnail and vote count.
 */
package com.bradatra.secondscreen.activities.polling;

public class Option {
	int id;
	String text;
	String buttonlabel;
	String subkeyword;
	String thumb;
	int total;
}
