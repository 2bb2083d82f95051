/*
 * Stand-in for the AdMob SDK's ad request (com.google.ads). The stand-in ads always fill, so no
 * error code is ever given.
 */
package com.google.ads;

public class AdRequest {

	public enum ErrorCode {
	}
}
