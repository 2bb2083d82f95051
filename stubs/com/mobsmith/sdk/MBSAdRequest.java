/*
 * Stand-in for the MobSmith (Rubicon) SDK's ad request (com.mobsmith.sdk).
 */
package com.mobsmith.sdk;

public class MBSAdRequest {
}
