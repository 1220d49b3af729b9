package com.bradatra.secondscreen;

import com.bradatra.stub.server.ContentServer;

/**
 * Starts the stand-in content server once per JVM on a free port and points the app's server
 * setting ("secondscreen.server", read when Cons loads) at it. Call it before any app class
 * that touches Cons loads.
 */
public class TestServer {
	private static ContentServer server;

	public static synchronized ContentServer start() {
		if (server == null) {
			server = ContentServer.start(0);
			System.setProperty("secondscreen.server", "http://127.0.0.1:" + server.port());
		}
		return server;
	}
}
