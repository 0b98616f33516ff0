package com.elvavik.android;

import com.elvavik.stubserver.StubServer;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Starts the replacement server before any test class loads the app, and points the app at it
 * through the system property elvavik.server.
 */
public class ServerListener extends RunListener {
	@Override
	public void testRunStarted(Description description) throws Exception {
		if (System.getProperty("elvavik.server") == null) {
			System.setProperty("elvavik.server", StubServer.start(0));
		}
	}
}
