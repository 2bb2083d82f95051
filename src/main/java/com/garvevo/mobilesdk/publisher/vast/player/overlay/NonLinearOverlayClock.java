package com.garvevo.mobilesdk.publisher.vast.player.overlay;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * A countdown on the main thread that can be paused. It ticks every quarter second with the time
 * left, then finishes once. Time spent paused does not count.
 */
public abstract class NonLinearOverlayClock {

	private static final long TICK_INTERVAL = 250;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private long millisLeft;
	private long lastUpdate;
	private boolean running;

	private final Runnable tick = new Runnable() {

		@Override
		public void run() {
			update();
			if (millisLeft <= 0) {
				running = false;
				onFinish();
			} else {
				onTick(millisLeft);
				handler.postDelayed(this, Math.min(TICK_INTERVAL, millisLeft));
			}
		}
	};

	public NonLinearOverlayClock(long durationMs) {
		this.millisLeft = durationMs;
	}

	public abstract void onTick(long millisUntilFinished);

	public abstract void onFinish();

	/**
	 * Starts the countdown, or resumes it after {@link #pause()}. Does nothing while running, or
	 * once finished or stopped.
	 */
	public void start() {
		if (running || millisLeft <= 0) {
			return;
		}
		running = true;
		lastUpdate = SystemClock.uptimeMillis();
		handler.postDelayed(tick, Math.min(TICK_INTERVAL, millisLeft));
	}

	public void pause() {
		if (running) {
			handler.removeCallbacks(tick);
			update();
			running = false;
		}
	}

	/**
	 * Ends the countdown for good, without finishing it.
	 */
	public void stop() {
		handler.removeCallbacks(tick);
		running = false;
		millisLeft = 0;
	}

	private void update() {
		long now = SystemClock.uptimeMillis();
		millisLeft -= now - lastUpdate;
		lastUpdate = now;
	}
}
