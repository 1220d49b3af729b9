package com.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.bradatra.secondscreen.Cons;
import com.bradatra.secondscreen.TestServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A failed request still reaches the listener, with a null body, on the caller's thread; getWebContent gives "". */
@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {

	@BeforeClass
	public static void server() {
		TestServer.start();
	}

	@Test
	public void failureCallsBackWithNullAndGivesEmptyContent() {
		final String[] got = { "unset" };
		final Thread[] on = new Thread[1];
		HttpUtils.webGet(Cons.BASE_URL + "/api/tidakAda?", "SecondScreen", new WebResultListener() {
			public void onResult(String data, String context, Object addData) {
				got[0] = data;
				on[0] = Thread.currentThread();
				assertEquals("SecondScreen", context);
			}
		});
		assertNull(got[0]);
		assertSame(Thread.currentThread(), on[0]);

		assertEquals("", HttpUtils.getWebContent("http://127.0.0.1:1/tertutup"));
	}
}
