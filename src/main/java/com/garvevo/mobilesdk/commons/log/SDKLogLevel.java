package com.garvevo.mobilesdk.commons.log;

import android.util.Log;

/**
 * Log levels of the sdk, from the most verbose to errors only.
 */
public enum SDKLogLevel {
	V(Log.VERBOSE), D(Log.DEBUG), I(Log.INFO), W(Log.WARN), E(Log.ERROR);

	private final int level;

	SDKLogLevel(int level) {
		this.level = level;
	}

	public int getLevel() {
		return level;
	}
}
