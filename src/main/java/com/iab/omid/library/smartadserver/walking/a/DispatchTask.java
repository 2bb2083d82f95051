package com.iab.omid.library.smartadserver.walking.a;

import java.util.HashSet;

import org.json.JSONObject;

/**
 * Simple AsyncTask used to publish an event to ad sessions.
 */
public class DispatchTask extends WalkingTask {
    /**
     * Constructor.
     * @param stateHolder Holder of the last published state, handed to the parent task
     * @param sessionIds Set of session IDs to publish this event to
     * @param jsonObject JSONObject representing the event
     * @param duration Value passed along with the event to each session
     */
    public DispatchTask(b.b_2 stateHolder, HashSet<String> sessionIds, JSONObject jsonObject, double duration) {
        super(stateHolder, sessionIds, jsonObject, duration);
    }

    /**
     * Sends the event only to registered sessions whose id is in sessionIds. If the registry is
     * null, nothing is sent and no error is raised.
     */
    private void publishEvent(String event) {
        com.iab.omid.library.smartadserver.b.a registry = com.iab.omid.library.smartadserver.b.a.a();
        if (registry != null) {
            for (com.iab.omid.library.smartadserver.adsession.a adSession : registry.b()) {
                if (sessionIds.contains(adSession.getAdSessionId())) {
                    adSession.getAdSessionStatePublisher().b(event, duration);
                }
            }
        }
    }

    protected String toJsonString(Object... params) {
        return this.jsonObject.toString();
    }

    @Override
    protected void a(String event) {
        publishEvent(event);
        // Sessions get the event before the parent task handles it. The parent is called even when
        // nothing was published.
        super.a(event);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // This result reaches onPostExecute, which casts it to String, so it must stay a String or
        // null.
        return toJsonString(params);
    }

    @Override
    protected void onPostExecute(Object result) {
        a((String) result);
    }
}
