package com.garvevo.mobilesdk.publisher.vast;

/**
 * A bit mask of requested video ad kinds: 1 pre-roll, 2 mid-roll, 4 post-roll, 8 overlay.
 */
public class VastModelBitMaskFlags {

	private final int mask;

	public VastModelBitMaskFlags(int mask) {
		this.mask = mask;
	}

	public boolean hasFlag(int flag) {
		return (mask & flag) != 0;
	}
}
