/*
 * Loads a quiz into a list of Question objects, hands them out one QuizBuilder fragment at a time
 * and relays each answer to a QuizListener. indexQuestion is the shared cursor: nextQuestion reads
 * it and onAnswer advances it, so the current question must be answered before nextQuestion moves
 * on. loadingQuiz is true only while a load runs.
 */
package com.library.quiz;

import android.app.Activity;

import com.library.utils.Constant;
import com.library.utils.CustomLog;
import com.library.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuizManager implements AnswerListener{
	public int resultType;
	public int indexQuestion=0;
	public int questionSize=0;
	public List<Question> questions;
	Activity activity;
	public QuizListener listener;
	public String quizTitle="";
	public String quizDescription="";
	private String OK = "ok";
	private String NOK = "nok";
	public boolean loadingQuiz = false;
	public QuizManager(Activity activity, QuizListener listener) {
		this.activity = activity;
		this.listener = listener;
		questions = new ArrayList<Question>();
	}

	/**
	 * Fills the quiz id and the user id into SEQ_QUIZ_API, then appends each parsed question.
	 * questions is not cleared, so a second load adds to the earlier questions.
	 */
	public void getQuiz(String quizId, String userId) {
		loadingQuiz = true;
		String url = Constant.SEQ_QUIZ_API.replace("[quiz_id]", quizId)
				.replace("[uid]", userId);
		System.out.println(url);
		String result = Utils.getWebContent(url);
		System.out.println(result);
		try {
			JSONObject jObject;
			jObject = new JSONObject(result);
			JSONObject data = jObject.getJSONObject("data");
			JSONArray dataQuestion = data.getJSONArray("questions");
			quizTitle = data.getString("title");
			quizDescription = data.getString("description");
			// show_result must be numeric; otherwise a NumberFormatException escapes, though
			// finally still resets loadingQuiz.
			resultType = Integer.parseInt(data.getString("show_result"));
			questionSize = dataQuestion.length();
			for (int i = 0; i < questionSize; i++) {
				Question question = new Question();
				question.buildOption(dataQuestion.getJSONObject(i));
				questions.add(question);
			}
		} catch (JSONException e) {
			CustomLog.Error("JSONException", e);
		} finally {
			loadingQuiz = false;
		}

	}
	/**
	 * Returns the raw response on success and "nok" otherwise. Here loadingQuiz is reset on success
	 * and on failure.
	 */
	public String getQuizResult(String quizId, String userId, String adsId) {
		String returner = NOK;
		loadingQuiz = true;
		// An adsId that is not a number, or is not above zero, adds no extra query parameters.
		// Example: adsId "12" appends "&ads=12&uid=" followed by the user id.
		int _adsID=0;
		try{
			_adsID=Integer.parseInt(adsId);
		}catch (Exception e) {
		}
		String url = Constant.SEQ_QUIZ_API.replace("[quiz_id]", quizId)
				.replace("[uid]", userId);
		if (_adsID > 0) {
			url += "&ads=" + adsId;
			url += "&uid=" + userId;
		}
		System.out.println(url);
		String result = Utils.getWebContent(url);
		System.out.println(result);
		try {
			JSONObject jObject;
			jObject = new JSONObject(result);
			JSONObject data = jObject.getJSONObject("data");
			JSONArray dataQuestion = data.getJSONArray("questions");
			quizTitle = data.getString("title");
			quizDescription = data.getString("description");
			resultType = Integer.parseInt(data.getString("show_result"));
			questionSize = dataQuestion.length();
			for (int i = 0; i < questionSize; i++) {
				Question question = new Question();
				question.buildOption(dataQuestion.getJSONObject(i));
				questions.add(question);
			}
			// Reached only when every field parsed, so any JSONException leaves the "nok" default.
			returner=result;
		} catch (JSONException e) {
			CustomLog.Error("JSONException", e);
		} finally {
			loadingQuiz = false;
		}
		return returner;
	}
	/**
	 * Gives the fragment this manager as its answer listener, so taps come back to onAnswer.
	 */
	public QuizBuilder createFragment(Question question) {
		QuizBuilder builder = new QuizBuilder();
		builder.activity = activity;
		builder.listener = this;
		builder.question = question;
		return builder;
	}

	/**
	 * Returns null once every question has been used, after calling onFinish. With no questions,
	 * onFinish is called once.
	 */
	public QuizBuilder nextQuestion() {
		QuizBuilder builder = null;
		if (questionSize == 0) {
			listener.onFinish();
		} else if (indexQuestion >= questionSize) {
			listener.onFinish();
		} else {
			Question question = questions.get(indexQuestion);
			builder = createFragment(question);
		}
		return builder;
	}

	@Override
	public void onAnswer(int id, boolean isAnswer) {
		// Advanced before the listener runs, so a listener that calls nextQuestion gets the
		// following question. With three questions, the third answer sets it to 3 and the next
		// call finishes the quiz.
		indexQuestion++;
		if (isAnswer) {
			listener.onAnswerCorrect(id);
		} else {
			listener.onAnswerWrong(id);
		}
	}
}
