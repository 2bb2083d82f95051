/*
 * Checks two dispatch tasks under Robolectric. Each task goes through run(), which starts it,
 * blocks on get() and then idles the main looper so that its completion hook runs before the
 * assertions. The plain task must reach only the objects whose ids it was given. The validated one
 * must pass an event on only when its content differs from the state held in stateHolder, and
 * store it there. The completed list records what each overridden hook receives.
 */
package com.iab.omid.library.smartadserver.walking.a;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.iab.omid.library.smartadserver.adsession.a;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class DispatchTaskTest {

	/**
	 * Filled by the overridden completion hooks, in the order the runs finish.
	 */
	private final List<String> completed = new CopyOnWriteArrayList<>();
	private JSONObject lastState;
	/**
	 * Both tasks read and write state through this holder: b() returns lastState and a(state)
	 * replaces it. JUnit makes a new instance per test method, so lastState starts null in each
	 * test and carries over only between the three runs of the second one.
	 */
	private final b.b_2 stateHolder = new b.b_2() {
		@Override public JSONObject b() { return lastState; }
		@Override public void a(JSONObject state) { lastState = state; }
	};

	/** Runs the task as its caller does: in the background, then its result on the main looper. */
	private void run(b task) throws Exception {
		task.execute();
		// Waits for the task's background part, so that its result is already queued when the main
		// looper is idled next.
		task.get();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private HashSet<String> ids(String... ids) {
		return new HashSet<>(Arrays.asList(ids));
	}

	@Test
	public void dispatchTaskPublishesToTheGivenSessionsOnly() throws Exception {
		// Three objects are made but only d1 and d3 are given to the task, so the publisher of d2
		// must stay empty.
		a first = new a("d1"), other = new a("d2"), third = new a("d3");
		JSONObject event = new JSONObject("{\"x\":1}");
		run(new DispatchTask(stateHolder, ids("d1", "d3"), event, 2.5) {
			@Override protected void a(String result) { super.a(result); completed.add(result); }
		});
		assertEquals("[b {\"x\":1} 2.5]", first.getAdSessionStatePublisher().published.toString());
		assertEquals("[b {\"x\":1} 2.5]", third.getAdSessionStatePublisher().published.toString());
		assertEquals("[]", other.getAdSessionStatePublisher().published.toString());
		assertEquals("[{\"x\":1}]", completed.toString());
	}

	@Test
	public void validatedDispatchTaskPublishesOnlyAChangedStateAndStoresIt() throws Exception {
		a session = new a("v1");
		JSONObject state = new JSONObject("{\"x\":1,\"y\":2}");
		// The second event is a separate JSONObject with the same content as the first, so it only
		// counts as unchanged if content is compared, not identity; the third one differs.
		for (JSONObject event : new JSONObject[] {state, new JSONObject("{\"x\":1,\"y\":2}"), new JSONObject("{\"x\":3}")}) {
			run(new ValidatedDispatchTask(stateHolder, ids("v1"), event, 1) {
				@Override protected void a(String result) { super.a(result); completed.add(String.valueOf(result)); }
			});
		}
		assertEquals("[a {\"x\":1,\"y\":2} 1.0, a {\"x\":3} 1.0]", session.getAdSessionStatePublisher().published.toString());
		// The second run's hook receives null, because nothing was published; String.valueOf turns
		// that into the text null.
		assertEquals("[{\"x\":1,\"y\":2}, null, {\"x\":3}]", completed.toString());
		assertEquals("{\"x\":3}", lastState.toString());
	}
}
