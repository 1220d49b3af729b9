package com.bradatra.secondscreen.adapter;

import android.app.Activity;
import android.content.Context;

import com.bradatra.secondscreen.model.Content;

import java.util.ArrayList;

/**
 * The comments of a poll. A poll comment has the same keys as a UGC comment (name, date, text,
 * avatar), so its rows are UGCCommentAdapter's: the row layout must hold uploaderName,
 * uploaderPostTime, uploaderMessage and imgUploader (a SquareImageView).
 */
public class PollingCommentAdapter extends UGCCommentAdapter {

	public PollingCommentAdapter(Activity a, Context context, int textViewResourceId, ArrayList<Content> data, int round, String theUID) {
		super(a, context, textViewResourceId, data, round, theUID);
	}
}
