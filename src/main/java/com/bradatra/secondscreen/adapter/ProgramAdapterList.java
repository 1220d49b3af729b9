package com.bradatra.secondscreen.adapter;

import android.app.Activity;
import android.content.Context;

import com.bradatra.secondscreen.model.Content;

import java.util.ArrayList;

/**
 * The programme list adapter under its earlier name, as the older screens call it: the same as
 * ProgramAdapterListv3. Its row layout must hold titleProgram, imgProgram and pbProgram.
 */
public class ProgramAdapterList extends ProgramAdapterListv3 {

	public ProgramAdapterList(Activity activity,Context context, int layoutResource, ArrayList<Content> items,int round) {
		super(activity, context, layoutResource, items, round);
	}
}
