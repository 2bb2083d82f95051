/*
 * Stand-in for the SlidingMenu library's menu (com.jeremyfeinstein.slidingmenu.lib), which no
 * registry serves. Only the members the app calls. The menu is a layer laid over the activity's
 * content: hidden until toggle() shows it; toggle() calls the open or close listener at once.
 * Touch mode, sliding flag, shadow and fade are kept; there is no drag gesture.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;

	public interface OnOpenListener {
		void onOpen();
	}

	public interface OnCloseListener {
		void onClose();
	}

	private OnOpenListener openListener;
	private OnCloseListener closeListener;
	private int touchModeAbove = TOUCHMODE_FULLSCREEN;
	private boolean slidingEnabled = true;
	private int shadowWidth;
	private float fadeDegree;

	public SlidingMenu(Context context) {
		super(context);
		setVisibility(GONE);
	}

	public boolean isMenuShowing() {
		return getVisibility() == VISIBLE;
	}

	public void toggle() {
		toggle(true);
	}

	/**
	 * Shows the menu if hidden, hides it if shown; the listener of the new state is called before
	 * this returns. The animation flag has no effect.
	 */
	public void toggle(boolean animate) {
		if (isMenuShowing()) {
			setVisibility(GONE);
			if (closeListener != null)
				closeListener.onClose();
		} else {
			setVisibility(VISIBLE);
			bringToFront();
			if (openListener != null)
				openListener.onOpen();
		}
	}

	public void setOnOpenListener(OnOpenListener listener) {
		openListener = listener;
	}

	public void setOnCloseListener(OnCloseListener listener) {
		closeListener = listener;
	}

	public void setTouchModeAbove(int mode) {
		touchModeAbove = mode;
	}

	public void setSlidingEnabled(boolean enabled) {
		slidingEnabled = enabled;
	}

	public void setShadowWidthRes(int resId) {
		shadowWidth = getResources().getDimensionPixelSize(resId);
	}

	/**
	 * The menu leaves this much of the content uncovered on its right.
	 */
	public void setBehindOffsetRes(int resId) {
		setPadding(0, 0, getResources().getDimensionPixelSize(resId), 0);
	}

	public void setFadeDegree(float degree) {
		fadeDegree = degree;
	}
}
