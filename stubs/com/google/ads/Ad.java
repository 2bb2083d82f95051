/*
 * Stand-in for the AdMob SDK's ad type (com.google.ads): what its listener is told about.
 */
package com.google.ads;

public interface Ad {
}
