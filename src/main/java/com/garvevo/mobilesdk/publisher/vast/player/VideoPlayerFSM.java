package com.garvevo.mobilesdk.publisher.vast.player;

import com.garvevo.mobilesdk.commons.log.SDKLogger;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * A finite state machine that can maintain different states and switches between them
 * according to events triggers. 
 */
public class VideoPlayerFSM {

    private static final SDKLogger LOGGER = SDKLogger.getInstance(VideoPlayerFSM.class);

    private VideoState currentState = VideoState.INIT;
    /**
     * Maps each state to its event rules; a second addRule for the same state and event replaces
     * the first.
     */
    private Map<VideoState, Map<VideoEvent, Runnable>> behaviors = new HashMap<VideoState, Map<VideoEvent, Runnable>>();


    /**
     * Sets the current state of the video player FSM. Can be used in case initial
     * state of the FSM is different than the default (INIT).
     *
     * @param currentState the current state.
     */
    public void setCurrentState(VideoState currentState) {
        this.currentState = currentState;
    }

    /**
     * Retrieves the current state of the FSM.
     * @return the current state of the FSM.
     */
    public VideoState getCurrentState() {
        return this.currentState;
    }

    /**
     * Defines a new happy path of the FSM by assigning a behavior for a certain event when
     * in a certain state, and specifying the next state.
     * @param fromState state for which rule is defined
     * @param trigger trigger event
     * @param toState resulting state
     * @param behavior behavior to be performed.
     */
    public void addRule(
        final VideoState fromState,
        final VideoEvent trigger,
        final VideoState toState,
        final Runnable behavior) {

        // The inner map for a state is created on its first rule.
        Map<VideoEvent, Runnable> map = this.behaviors.get(fromState);

        if (map == null) {
            map = new HashMap<VideoEvent, Runnable>();
            this.behaviors.put(fromState, map);
        }

        // The wrapper sets the new state before running the behavior, so a behavior that calls
        // processEvent is handled from toState. A null behavior only changes the state.
        map.put(trigger, new Runnable() {

            public void run() {
                LOGGER.d(MessageFormat.format(
                    "Event: {0}. Going from state {1} to {2}",
                    trigger, fromState, toState));
                setCurrentState(toState);
                if (behavior != null) {
                    behavior.run();
                }
            }
        });
    }

    /**
     * Process event within the confines of the FSM's current state.
     * @param event the event
     */
    public void processEvent(VideoEvent event) {
        // An event with no rule for the current state leaves the state unchanged and is only
        // logged.
        Map<VideoEvent, Runnable> map = behaviors.get(currentState);
        if (map != null) {
            Runnable command = map.get(event);
            if (command != null) {
                command.run();
                return;
            }
        }
        LOGGER.w(MessageFormat.format("No action defined for event {0} in state {1}. Ignoring event.",
            event, currentState)
        );
    }
}
