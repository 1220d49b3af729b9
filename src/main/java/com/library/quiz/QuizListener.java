/*
 * Callbacks for quiz events: answers by option id, the end of the quiz and failure.
 */
package com.library.quiz;

public interface QuizListener {
	public void onAnswerCorrect(int id);
	public void onAnswerWrong(int id);
	public void onFinish();
	public void onFailed();
}
