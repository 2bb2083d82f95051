package com.iab.omid.library.smartadserver.walking.a;

import java.util.HashSet;

import org.json.JSONObject;

/**
 * Base task holding the event to publish and the ad sessions it is addressed to.
 */
public abstract class WalkingTask extends b {
    protected final HashSet<String> sessionIds;
    protected final JSONObject jsonObject;
    protected final double duration;

    /**
     * Constructor.
     * @param stateHolder Holder of the last published state, handed to the parent task
     * @param sessionIds Set of session IDs to publish this event to
     * @param jsonObject JSONObject representing the event
     * @param duration Value passed along with the event to each session
     */
    public WalkingTask(b.b_2 stateHolder, HashSet<String> sessionIds, JSONObject jsonObject, double duration) {
        super(stateHolder);
        // The set is copied so later changes to the caller's set do not change which sessions
        // receive this event. A null set throws here.
        this.sessionIds = new HashSet<String>(sessionIds);
        this.jsonObject = jsonObject;
        this.duration = duration;
    }
}
