/*
 * Checks that `VideoPlayerFSM` applies a rule only from that rule's own state, runs the rule's
 * action after the state has changed, and ignores events that have no rule.
 */
package com.garvevo.mobilesdk.publisher.vast.player;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerFSMTest {

	@Test
	public void appliesRulesAndDropsUnruledEvents() {
		final VideoPlayerFSM fsm = new VideoPlayerFSM();
		final List<VideoState> seen = new ArrayList<VideoState>();
		fsm.addRule(VideoState.INIT, VideoEvent.PREPARE, VideoState.PREPARED, () -> seen.add(fsm.getCurrentState()));
		fsm.addRule(VideoState.PREPARED, VideoEvent.PLAY, VideoState.PLAYING, null);

		// No rule handles PLAY from INIT, so the state stays INIT.
		fsm.processEvent(VideoEvent.PLAY);
		assertEquals(VideoState.INIT, fsm.getCurrentState());
		fsm.processEvent(VideoEvent.PREPARE);
		// The repeated PREPARE arrives in PREPARED, which has no PREPARE rule, so the action runs
		// only once.
		fsm.processEvent(VideoEvent.PREPARE);
		fsm.processEvent(VideoEvent.PLAY);

		assertEquals(VideoState.PLAYING, fsm.getCurrentState());
		assertEquals(Arrays.asList(VideoState.PREPARED), seen);
	}
}
