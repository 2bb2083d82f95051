/*
 * Checks how `FullscreenCloseButton` chooses and hides its close image. The boolean passed to the
 * constructor sets whether the indicator starts visible. `imageSize` measures the drawable it
 * shows.
 */
package com.garvevo.mobilesdk.publisher.vast.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class FullscreenCloseButtonTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/** The image's pixel size: the placeholders are square, sized as named. */
	private static int imageSize(FullscreenCloseButton button) {
		// `getCurrent` resolves a container drawable to the bitmap it is showing now. The width
		// alone gives the size because the images are square.
		return ((BitmapDrawable) button.getDrawable().getCurrent()).getBitmap().getWidth();
	}

	@Test
	public void normalScreenShowsAndHidesTheIndicator() {
		FullscreenCloseButton button = new FullscreenCloseButton(context, true);
		assertEquals(25, imageSize(button));
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) button.getLayoutParams();
		// The button is aligned to its parent's right edge.
		assertEquals(RelativeLayout.TRUE, params.getRules()[RelativeLayout.ALIGN_PARENT_RIGHT]);

		button.setCloseIndicatorVisible(false);
		// Hiding the indicator removes the drawable but keeps the right alignment and a 50 px
		// width.
		assertNull(button.getDrawable());
		params = (RelativeLayout.LayoutParams) button.getLayoutParams();
		assertEquals(RelativeLayout.TRUE, params.getRules()[RelativeLayout.ALIGN_PARENT_RIGHT]);
		assertEquals(50, params.width);
	}

	@Test
	@Config(qualifiers = "w720dp-h960dp-xhdpi")
	public void extraLargeScreenPicksItsImageByDensity() {
		FullscreenCloseButton button = new FullscreenCloseButton(context, false);
		assertNull(button.getDrawable());
		button.setCloseIndicatorVisible(true);
		assertEquals(100, imageSize(button));
	}
}
