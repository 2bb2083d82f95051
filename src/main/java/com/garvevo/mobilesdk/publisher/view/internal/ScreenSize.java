package com.garvevo.mobilesdk.publisher.view.internal;

/**
 * A screen size that compares by its long and short sides, whatever the orientation.
 */
public class ScreenSize implements Comparable<ScreenSize> {

	private final int longSide;
	private final int shortSide;

	public ScreenSize(int height, int width) {
		this.longSide = Math.max(height, width);
		this.shortSide = Math.min(height, width);
	}

	/**
	 * @return 0 for the same size, a positive number when this size is at least as large on both
	 * sides, otherwise a negative number
	 */
	@Override
	public int compareTo(ScreenSize other) {
		if (longSide == other.longSide && shortSide == other.shortSide) {
			return 0;
		}
		return longSide >= other.longSide && shortSide >= other.shortSide ? 1 : -1;
	}
}
