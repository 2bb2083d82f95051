package com.garvevo.mobilesdk.publisher.view;

/**
 * How a banner carries out a resize its ad asks for.
 */
public class BannerResizeBehavior {
}
