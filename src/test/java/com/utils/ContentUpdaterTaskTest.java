package com.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.SharedPreferences;

import com.bradatra.secondscreen.Cons;
import com.bradatra.secondscreen.TestServer;
import com.bradatra.secondscreen.model.Structure;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The structure update the dashboards rely on: an "ok" reply is cached with its version and state "0". */
@RunWith(RobolectricTestRunner.class)
public class ContentUpdaterTaskTest {

	@BeforeClass
	public static void server() {
		TestServer.start();
	}

	@Test
	public void okReplyStoresStructureVersionAndState() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		SharedPreferences prefs = ctx.getSharedPreferences(Cons.GLOBAL_PREF, Context.MODE_PRIVATE);
		prefs.edit().putString(Cons.Structure_Change_State, "1").commit();

		new ContentUpdaterTask(ctx).execute(Cons.getProgram.replace("[userid]", Cons.NEW_MEDIA_ID)).get();

		JSONObject saved = new JSONObject(Structure.loadStructure(ctx));
		assertEquals("ok", saved.getString("status"));
		String version = saved.getString(Cons.STRUCTURE_VERSION_TAG);
		assertFalse(version.isEmpty());
		assertEquals(version, prefs.getString(Cons.CURR_STRUCTURE_VERSION, ""));
		assertEquals("0", prefs.getString(Cons.Structure_Change_State, ""));
	}

	@Test
	public void failedRequestChangesNothing() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		SharedPreferences prefs = ctx.getSharedPreferences(Cons.GLOBAL_PREF, Context.MODE_PRIVATE);
		prefs.edit().putString(Cons.Structure_Change_State, "1").commit();

		new ContentUpdaterTask(ctx).execute(Cons.BASE_URL + "/api/tidakAda?").get();

		assertEquals("1", prefs.getString(Cons.Structure_Change_State, ""));
		assertEquals("", prefs.getString(Cons.CURR_STRUCTURE_VERSION, ""));
	}
}
