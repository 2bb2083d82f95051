/*
 * Stand-in for the com.smartadserver ad SDK's ad status, an ad
 * service that is not rebuilt.
 */
package com.smartadserver.android.library.model;

public enum SASAdStatus {
	READY, LOADING, NOT_AVAILABLE, EXPIRED
}
