/*
 * Drives video playback through a table of (current state, event) rules, each rule moving to a new
 * state and then running an optional behavior. Rules are registered with addRule; processEvent
 * looks up the rule for the current state and event and runs it. If no rule exists for that pair,
 * processEvent logs a warning and leaves the state unchanged. Every state change, whether from a
 * rule or a direct setCurrentState call, is pushed to the registered listeners.
 */
package com.garvevo.mobilesdk.publisher.vast.controller;

import com.garvevo.mobilesdk.commons.log.SDKLogger;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The finite state machine to control video playback and advertisement
 */
public class GarvevoVideoControllerFSM {

    public static enum GarvevoVideoControllerState {
        IDLE, PLAYING_AD, PLAYING_CONTENT, PAUSED_AD, PAUSED_CONTENT, FETCHING_ADS, PREPARED, PRE_PLAYING, WAITING_FOR_ADS
    }

    public static enum GarvevoVideoControllerEvent {
        PLAY, PAUSE, STOP, ERROR, PLAYBACK_COMPLETE, PREPARE, PREROLL, MIDROLL, POSTROLL, ADS_DOWNLOADED, NO_ADS, FULLSCREEN_ON, FULLSCREEN_OFF
    }

    public static interface StateChangedListener {
        public void onStateChanged(GarvevoVideoControllerState state);
    }

    private static final SDKLogger LOGGER = SDKLogger.getInstance(GarvevoVideoControllerFSM.class);

    private GarvevoVideoControllerState currentState = GarvevoVideoControllerState.IDLE;
    /**
     * Outer key is the state a rule starts from, inner key is the event; a state with no inner map
     * has no rules at all.
     */
    private Map<GarvevoVideoControllerState, Map<GarvevoVideoControllerEvent, Runnable>> behaviors = new HashMap<GarvevoVideoControllerState, Map<GarvevoVideoControllerEvent, Runnable>>();
    /**
     * Held in a HashSet, so a listener added twice is notified once, and notification order is
     * unspecified.
     */
    private Set<StateChangedListener> listeners = new HashSet<StateChangedListener>();

    /**
     * Sets the state without consulting any rule and notifies every listener, even when the new
     * state equals the old one.
     */
    public void setCurrentState(GarvevoVideoControllerState state) {
        currentState = state;

        for (StateChangedListener listener : listeners) {
            listener.onStateChanged(state);
        }
    }

    public GarvevoVideoControllerState getCurrentState() {
        return currentState;
    }

    public void registerStateChangedListener(StateChangedListener listener) {
        listeners.add(listener);
    }

    public void removeStateChangedListener(StateChangedListener listener) {
        listeners.remove(listener);
    }

    public void addRule(final GarvevoVideoControllerState fromState, final GarvevoVideoControllerEvent event,
                        final GarvevoVideoControllerState newState, final Runnable behavior) {
        // The inner map is created on the first rule for a given starting state.
        Map<GarvevoVideoControllerEvent, Runnable> currentEventBehaviorMap = behaviors.get(fromState);
        if (currentEventBehaviorMap == null) {
            currentEventBehaviorMap = new HashMap<GarvevoVideoControllerFSM.GarvevoVideoControllerEvent, Runnable>();
            behaviors.put(fromState, currentEventBehaviorMap);
        }

        // A second rule for the same state and event replaces the first one.
        currentEventBehaviorMap.put(event, new Runnable() {

            @Override
            public void run() {
                LOGGER.d(MessageFormat.format("Event: {0}. Going from state {1} to {2}", event, fromState, newState));
                // The state is set, and listeners are told, before the behavior runs, so an event
                // processed from inside the behavior is matched against newState.
                setCurrentState(newState);
                if (behavior != null) {
                    behavior.run();
                }
            }
        });
    }


    public void processEvent(GarvevoVideoControllerEvent event) {
        // Example: with only the rule (IDLE, PREPARE, FETCHING_ADS), PREPARE in IDLE moves to
        // FETCHING_ADS, while PLAY in IDLE is logged and ignored.
        Map<GarvevoVideoControllerEvent, Runnable> currentEventBehaviorMap = behaviors.get(currentState);
        if (currentEventBehaviorMap != null) {
            Runnable behavior = currentEventBehaviorMap.get(event);
            if (behavior != null) {
                behavior.run();
                return;
            }
        }

        LOGGER.w(MessageFormat.format("No action defined for event {0} in state {1}. Ignoring event.", event, currentState));
    }
}
