/*
 * Stand-in for the OMID library's walking task base (com.iab.omid.library.smartadserver): an
 * AsyncTask holding the state holder its tasks compare against and update. Names as the callers
 * write them.
 */
package com.iab.omid.library.smartadserver.walking.a;

import android.os.AsyncTask;

import org.json.JSONObject;

@SuppressWarnings("rawtypes")
public abstract class b extends AsyncTask {

	/**
	 * Holds the last state published.
	 */
	public interface b_2 {

		JSONObject b();

		void a(JSONObject state);
	}

	protected final b_2 d;

	public b(b_2 stateHolder) {
		this.d = stateHolder;
	}

	/**
	 * Completion hook, given the task's result (null when nothing was published). The walking
	 * loop would start its next task here; the stand-in has no queue.
	 */
	protected void a(String result) {
	}
}
