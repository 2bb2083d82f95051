package com.iab.omid.library.smartadserver.walking.a;

import android.text.TextUtils;

import java.util.HashSet;

import org.json.JSONObject;

/**
 * An AsyncTask used to publish events to ad sessions. Nothing is published when the check
 * against the stored state rejects the event; otherwise the event is stored before publishing.
 */
public class ValidatedDispatchTask extends WalkingTask {
    /**
     * Constructor.
     * @param stateHolder Holder of the last published state, handed to the parent task
     * @param sessionIds Set of session IDs to publish this event to
     * @param jsonObject JSONObject representing the event
     * @param duration Value passed along with the event to each session
     */
    public ValidatedDispatchTask(b.b_2 stateHolder, HashSet<String> sessionIds, JSONObject jsonObject, double duration) {
        super(stateHolder, sessionIds, jsonObject, duration);
    }

    /**
     * Same walk as the plain dispatch task, but each matching session is notified through a()
     * instead of b().
     */
    private void publishEvent(String event) {
        com.iab.omid.library.smartadserver.b.a registry = com.iab.omid.library.smartadserver.b.a.a();
        if (registry != null) {
            for (com.iab.omid.library.smartadserver.adsession.a adSession : registry.b()) {
                if (sessionIds.contains(adSession.getAdSessionId())) {
                    adSession.getAdSessionStatePublisher().a(event, duration);
                }
            }
        }
    }

    /**
     * Returns null when the check against d.b() is true, so a() publishes nothing. Otherwise d.a()
     * receives the object before it is serialised. That call happens only for events that pass the
     * check.
     */
    protected String toJsonString(Object... params) {
        if (com.iab.omid.library.smartadserver.d.b.b(this.jsonObject, d.b())) {
            return null;
        }
        d.a(this.jsonObject);
        return this.jsonObject.toString();
    }

    @Override
    protected void a(String event) {
        // TextUtils.isEmpty covers both the null from a rejected event and an empty string. In
        // either case no session is notified.
        if (!TextUtils.isEmpty(event)) {
            publishEvent(event);
        }
        // Runs even for a rejected event, so the parent always sees completion, possibly with
        // null.
        super.a(event);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return toJsonString(params);
    }

    @Override
    protected void onPostExecute(Object result) {
        a((String) result);
    }
}
