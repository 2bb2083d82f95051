package com.garvevo.mobilesdk.publisher.vast.player;

/**
 * What happens to a video player, as {@link VideoPlayerFSM} receives it.
 */
public enum VideoEvent {
	PREPARE, PREPARED, PLAY, PAUSE, STOP, COMPLETE, ERROR
}
