package com.bradatra.secondscreen.model;

import android.content.Context;

import com.bradatra.secondscreen.Cons;
import com.bradatra.secondscreen.Customlog;
import com.utils.HttpUtils;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The cached programme structure (the last getProgram reply), kept in the private file
 * Cons.FILENAME, apart from MainMenu's own file.
 */
public class Structure {

	public static void saveStructure(Context context, String json) {
		try {
			FileOutputStream fos = context.openFileOutput(Cons.FILENAME, Context.MODE_PRIVATE);
			try {
				fos.write(json.getBytes("UTF-8"));
			} finally {
				fos.close();
			}
		} catch (IOException e) {
			Customlog.d("Structure", "save: " + e);
		}
	}

	/** Throws when nothing has been saved yet. */
	public static String loadStructure(Context context) throws IOException {
		return HttpUtils.getContentFromInputStream(context.openFileInput(Cons.FILENAME));
	}
}
