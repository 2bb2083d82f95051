package com.garvevo.mobilesdk.publisher.vast.model.creatives;

/**
 * How non-linear ads are shown over the video: for how long, where, and when they may be closed.
 */
public class NonLinearConfig {

	public enum Placement {
		TOP, BOTTOM, LEFT, RIGHT
	}

	private final int duration;
	private final Placement placement;
	private final int percentOfMargin;
	private final int secondsUntilDismissible;

	public NonLinearConfig(int duration, Placement placement, int percentOfMargin, int secondsUntilDismissible) {
		this.duration = duration;
		this.placement = placement;
		this.percentOfMargin = percentOfMargin;
		this.secondsUntilDismissible = secondsUntilDismissible;
	}

	/**
	 * @return how long the ad is shown, in seconds
	 */
	public int getDuration() {
		return duration;
	}

	public Placement getPlacement() {
		return placement;
	}

	/**
	 * @return the margin from the video's edge, in percent of the video's size
	 */
	public int getPercentOfMargin() {
		return percentOfMargin;
	}

	/**
	 * @return seconds before the ad can be closed, or -1 if it has no close button
	 */
	public int getSecondsUntilDismissible() {
		return secondsUntilDismissible;
	}
}
