package com.garvevo.mobilesdk.commons.threading;

import com.garvevo.mobilesdk.commons.log.SDKLogger;

/**
 * A runnable that logs whatever its work throws instead of letting it reach the thread.
 */
public abstract class SafeRunnable implements Runnable {

	private static final SDKLogger LOGGER = SDKLogger.getInstance(SafeRunnable.class);

	public abstract void safeRun();

	@Override
	public void run() {
		try {
			safeRun();
		} catch (Throwable t) {
			LOGGER.e("Uncaught exception in " + getClass().getName(), t);
		}
	}
}
