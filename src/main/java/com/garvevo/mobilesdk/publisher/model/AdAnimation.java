package com.garvevo.mobilesdk.publisher.model;

/**
 * How an ad view enters its container. The mediation views only pass it on.
 */
public class AdAnimation {
}
