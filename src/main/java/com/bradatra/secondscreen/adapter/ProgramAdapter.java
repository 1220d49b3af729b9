package com.bradatra.secondscreen.adapter;

import android.app.Activity;
import android.content.Context;

import com.bradatra.secondscreen.model.Content;

import java.util.ArrayList;

/**
 * The programme grid adapter: each cell a programme's title and thumbnail, as
 * ProgramAdapterListv3 shows them in its rows. Its cell layout must hold titleProgram, imgProgram
 * and pbProgram.
 */
public class ProgramAdapter extends ProgramAdapterListv3 {

	public ProgramAdapter(Activity activity,Context context, int layoutResource, ArrayList<Content> items,int round) {
		super(activity, context, layoutResource, items, round);
	}
}
