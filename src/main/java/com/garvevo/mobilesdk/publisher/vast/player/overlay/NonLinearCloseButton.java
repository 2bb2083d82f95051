/*
 * Builds a white-on-grey close button that stays invisible until a countdown of
 * secondsUntilDismissible runs out, then shows itself from the clock's finish callback. The pause,
 * resume and stop methods forward to that clock, so time spent paused does not count toward the
 * wait.
 */
package com.garvevo.mobilesdk.publisher.vast.player.overlay;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.Button;

import com.garvevo.mobilesdk.publisher.vast.BaseVideoConfiguration;
import com.garvevo.mobilesdk.publisher.vast.model.creatives.NonLinearConfig;

/**
 * The close button of a non-linear ad. It stays hidden until the ad becomes dismissible; the wait
 * does not run while the overlay is paused.
 */
public class NonLinearCloseButton extends Button {

	private static final String TEXT = "Close";

	private final NonLinearOverlayClock dismissibleClock;

	public NonLinearCloseButton(Context context, NonLinearConfig nonLinearConfig, BaseVideoConfiguration videoConfiguration) {
		super(context);
		setText(TEXT);
		setTextColor(Color.WHITE);
		StateListDrawable background = new StateListDrawable();
		background.addState(PRESSED_ENABLED_STATE_SET, new ColorDrawable(Color.GRAY));
		background.addState(EMPTY_STATE_SET, new ColorDrawable(Color.DKGRAY));
		setBackground(background);
		setVisibility(View.INVISIBLE);
		dismissibleClock = new NonLinearOverlayClock(nonLinearConfig.getSecondsUntilDismissible() * 1000L) {

			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				setVisibility(View.VISIBLE);
			}
		};
		// For zero or a negative value the button is shown at once instead of counting down.
		if (nonLinearConfig.getSecondsUntilDismissible() > 0) {
			dismissibleClock.start();
		} else {
			setVisibility(View.VISIBLE);
		}
	}

	public void stop() {
		dismissibleClock.stop();
	}

	public void pause() {
		dismissibleClock.pause();
	}

	public void resume() {
		// Restarts a paused countdown; after stop or finish the clock has no time left, so this
		// call does nothing.
		dismissibleClock.start();
	}
}
