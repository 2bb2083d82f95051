/*
 * Stand-in for an OMID ad session's state publisher (com.iab.omid.library.smartadserver): the real
 * one passes events to the session's measurement script; this one records each as
 * "<a or b> <event> <duration>" in published.
 */
package com.iab.omid.library.smartadserver.publisher;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdSessionStatePublisher {

	public final List<String> published = new CopyOnWriteArrayList<String>();

	public void a(String event, double duration) {
		published.add("a " + event + " " + duration);
	}

	public void b(String event, double duration) {
		published.add("b " + event + " " + duration);
	}
}
