/*
 * Fixed minimum sizes for the four Android screen size classes, from extra large down to small;
 * NORMAL and SMALL share the second value, 320.
 */
package com.garvevo.mobilesdk.publisher.compatibility;

import com.garvevo.mobilesdk.publisher.view.internal.ScreenSize;

/**
 * The least size of each Android screen size class.
 */
public class ScreenSizeStandards {

	public static final ScreenSize XLARGE = new ScreenSize(960, 720);
	public static final ScreenSize LARGE = new ScreenSize(640, 480);
	public static final ScreenSize NORMAL = new ScreenSize(470, 320);
	public static final ScreenSize SMALL = new ScreenSize(426, 320);

	private ScreenSizeStandards() {
	}
}
