/*
 * Checks `GarvevoVideoControllerFSM`. An event with no rule for the current state is dropped. A
 * matching rule moves to its target state, tells the registered listeners, and then runs its
 * action, which already sees the new state. A rule may have a null action. The order of `seen`
 * records listener calls before actions.
 */
package com.garvevo.mobilesdk.publisher.vast.controller;

import static org.junit.Assert.assertEquals;

import com.garvevo.mobilesdk.publisher.vast.controller.GarvevoVideoControllerFSM.GarvevoVideoControllerEvent;
import com.garvevo.mobilesdk.publisher.vast.controller.GarvevoVideoControllerFSM.GarvevoVideoControllerState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GarvevoVideoControllerFSMTest {

	@Test
	public void appliesRulesNotifiesAndDropsUnruledEvents() {
		final GarvevoVideoControllerFSM fsm = new GarvevoVideoControllerFSM();
		final List<Object> seen = new ArrayList<Object>();
		fsm.registerStateChangedListener(state -> seen.add(state));
		fsm.addRule(GarvevoVideoControllerState.IDLE, GarvevoVideoControllerEvent.PREROLL, GarvevoVideoControllerState.FETCHING_ADS,
				() -> seen.add("fetch in " + fsm.getCurrentState()));
		fsm.addRule(GarvevoVideoControllerState.FETCHING_ADS, GarvevoVideoControllerEvent.PLAY, GarvevoVideoControllerState.PLAYING_AD, null);

		// PLAY has no rule from IDLE, so nothing changes and nothing is recorded.
		fsm.processEvent(GarvevoVideoControllerEvent.PLAY);
		assertEquals(GarvevoVideoControllerState.IDLE, fsm.getCurrentState());
		fsm.processEvent(GarvevoVideoControllerEvent.PREROLL);
		// A second PREROLL arrives in FETCHING_ADS, which has no PREROLL rule, so it adds nothing
		// to `seen`.
		fsm.processEvent(GarvevoVideoControllerEvent.PREROLL);
		fsm.processEvent(GarvevoVideoControllerEvent.PLAY);

		assertEquals(Arrays.<Object>asList(GarvevoVideoControllerState.FETCHING_ADS, "fetch in FETCHING_ADS",
				GarvevoVideoControllerState.PLAYING_AD), seen);
	}
}
