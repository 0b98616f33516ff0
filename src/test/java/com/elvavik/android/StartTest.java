/*
 * Starts SplashActivity through AppHost, lets it run 3000 ms, then checks that the next activity
 * is a FragmentChangeActivity. It then waits for the guide fragment in content_frame, swipes left
 * until the guide is gone, and waits until the screen texts contain the Discover label before
 * saving the shot.
 */
package com.elvavik.android;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.elvavik.android.activity.FragmentChangeActivity;
import com.elvavik.android.activity.SplashActivity;
import com.elvavik.android.fragment.GuideFragment;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: the launcher's splash, the first-run guide, then the main screen with the Discover
 * page filled from the server. Writes target/start.png and prints the texts the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

	@Test
	public void launcherRunsToDiscoverPage() throws Exception {
		AppHost host = new AppHost();
		host.launch(SplashActivity.class);
		host.idleFor(3000);
		Activity main = host.next();
		// The failure message is the activity's string form, so a failed run names the activity
		// that came up instead, or null.
		assertTrue(String.valueOf(main), main instanceof FragmentChangeActivity);
		FragmentChangeActivity shell = (FragmentChangeActivity) main;
		host.waitFor("guide", () -> content(shell) instanceof GuideFragment);
		// Ten swipes at most: a guide that never leaves ends the loop, and the failure then shows
		// in the wait below instead of looping forever.
		for (int i = 0; i < 10 && content(shell) instanceof GuideFragment; i++) {
			AppHost.layout(shell);
			host.swipeLeft(shell);
		}
		host.waitFor("discover channels", () -> AppHost.texts(shell).contains("发现"));
		// Creates the target folder when it is absent; the false result when it already exists is
		// ignored.
		new File("target").mkdirs();
		AppHost.shot(shell, "target/start.png");
		System.out.println("START SCREEN TEXTS: " + AppHost.texts(shell));
	}

	private static Fragment content(FragmentChangeActivity a) {
		return a.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}
}
