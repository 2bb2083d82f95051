package com.pelvenor.papvacances;

import com.pelvenor.papvacances.activity.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in its host, Robolectric: the stand-in server, then PAPApplication and
 * MainActivity as for a returning user; once the home screen has loaded, prints what the screen
 * shows. Not a test: the README's start command runs it.
 */
public final class AppLauncher {

	public static void main(String[] args) {
		Result result = new JUnitCore().run(Home.class);
		for (Failure failure : result.getFailures())
			System.err.println(failure.getTrace());
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/** The run inside Robolectric's sandbox. */
	@RunWith(RobolectricTestRunner.class)
	public static class Home {

		@BeforeClass
		public static void startServer() {
			System.out.println("Stand-in server: " + AppTestSupport.server().getBaseUrl());
		}

		@Test
		public void show() {
			AppTestSupport.returningUser();
			MainActivity activity = AppTestSupport.launch().get();
			AppTestSupport.waitFor("the home screen", () -> activity.findViewById(R.id.main_container).isShown());
			for (String line : AppTestSupport.screen(activity.getWindow().getDecorView()))
				System.out.println(line);
		}
	}
}
