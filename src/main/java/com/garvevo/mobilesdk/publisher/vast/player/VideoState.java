package com.garvevo.mobilesdk.publisher.vast.player;

/**
 * The states of a video player, as {@link VideoPlayerFSM} tracks them. A player starts in INIT.
 */
public enum VideoState {
	INIT, PREPARING, PREPARED, PLAYING, PAUSED, STOPPED, COMPLETED, ERROR
}
