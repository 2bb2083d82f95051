/*
 * Stand-in for the com.smartadserver ad SDK's ad element, an ad
 * service that is not rebuilt: the ad that was served, here always the blank placeholder.
 */
package com.smartadserver.android.library.model;

public class SASAdElement {
}
