package com.pelvenor.papvacances;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Base of the app's tests: the app is pointed at the stand-in server before PAPApplication
 * loads, and answers still in flight land in the test that asked for them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	@BeforeClass
	public static void pointAppAtServer() {
		AppTestSupport.server();
	}

	@After
	public void letAnswersArrive() {
		AppTestSupport.settle();
	}
}
