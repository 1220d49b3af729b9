package com.library.quiz;

/**
 * isAnswer is true when the option's is_answer field is "1".
 */
public class Option {
	int id;
	String text;
	boolean isAnswer;
}
