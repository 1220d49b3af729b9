/*
 * Callback a poll option button fires with the tapped option id and the poll id.
 */
package com.library.polling;

public interface VoteListener {
	public void onVote(int optId, int pollId);
}
