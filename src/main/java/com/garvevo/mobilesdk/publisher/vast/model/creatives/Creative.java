package com.garvevo.mobilesdk.publisher.vast.model.creatives;

/**
 * A creative of an inline ad.
 */
public abstract class Creative {
}
