/*
 * Stand-in for the OMID library's registry of ad sessions (com.iab.omid.library.smartadserver):
 * null until the first session is made, then every session in order. Names as the callers write
 * them.
 */
package com.iab.omid.library.smartadserver.b;

import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.CopyOnWriteArrayList;

public class a {

	private static a instance;

	private final Collection<com.iab.omid.library.smartadserver.adsession.a> sessions =
			new CopyOnWriteArrayList<com.iab.omid.library.smartadserver.adsession.a>();

	public static synchronized a a() {
		return instance;
	}

	public static synchronized void add(com.iab.omid.library.smartadserver.adsession.a session) {
		if (instance == null) {
			instance = new a();
		}
		instance.sessions.add(session);
	}

	public Collection<com.iab.omid.library.smartadserver.adsession.a> b() {
		return Collections.unmodifiableCollection(sessions);
	}
}
