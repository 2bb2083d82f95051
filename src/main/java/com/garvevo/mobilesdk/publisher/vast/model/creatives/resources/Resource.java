package com.garvevo.mobilesdk.publisher.vast.model.creatives.resources;

/**
 * What a creative shows.
 */
public abstract class Resource {
}
