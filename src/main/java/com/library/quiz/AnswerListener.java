package com.library.quiz;

/**
 * id is the tapped option's id. isAnswer is true when that option is marked as the answer.
 */
public interface AnswerListener {
	public void onAnswer(int id,boolean isAnswer);
}
