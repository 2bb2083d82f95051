package com.garvevo.mobilesdk.publisher.view;

/**
 * Describes a resize a banner's ad asks for.
 */
public class BannerResizeProperties {
}
