/*
 * Stand-in for the AdMob SDK's banner size (com.google.ads); the stand-in banner takes the size
 * its layout gives it.
 */
package com.google.ads;

public class AdSize {
}
