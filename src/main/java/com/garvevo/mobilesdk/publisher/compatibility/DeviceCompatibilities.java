/*
 * Answers feature questions about the device by asking the package manager; the only feature is
 * whether the Flash player package is installed.
 */
package com.garvevo.mobilesdk.publisher.compatibility;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Tells which optional features the device has.
 */
public class DeviceCompatibilities {

	private static final String FLASH_PLAYER_PACKAGE = "com.adobe.flashplayer";

	public enum Features {
		IS_ADOBE_FLASHPLAYER_READY
	}

	private DeviceCompatibilities() {
	}

	public static Boolean hasFeature(Context context, Features feature) {
		switch (feature) {
		case IS_ADOBE_FLASHPLAYER_READY:
			try {
				// Throws NameNotFoundException when the package is absent, so reaching the next
				// line means it is installed.
				context.getPackageManager().getPackageInfo(FLASH_PLAYER_PACKAGE, 0);
				return true;
			} catch (PackageManager.NameNotFoundException e) {
				return false;
			}
		default:
			return false;
		}
	}
}
