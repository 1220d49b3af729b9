package com.bradatra.secondscreen.activities.polling;

/**
 * Receives a cast vote: the chosen option, id and answer text.
 */
public interface VoteListener {
	/**
	 * Called when a vote has been cast.
	 */
	void onVote(int myChoice, int id, String answerText);
}
