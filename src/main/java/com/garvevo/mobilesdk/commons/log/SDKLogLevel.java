package com.garvevo.mobilesdk.commons.log;

/**
 * Log levels of the sdk, from the most verbose to errors only.
 */
public enum SDKLogLevel {
	V(2), D(3), I(4), W(5), E(6);

	private final int level;

	SDKLogLevel(int level) {
		this.level = level;
	}

	public int getLevel() {
		return level;
	}
}
