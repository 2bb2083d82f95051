package com.garvevo.mobilesdk.publisher.adprovider.factory;

import com.garvevo.mobilesdk.publisher.BaseException;

/**
 * Thrown when a factory plugin cannot build the ad view for an ad.
 */
public class AdViewFactoryException extends BaseException {

	private static final long serialVersionUID = 1L;

	public AdViewFactoryException(String message) {
		super(message);
	}

	public AdViewFactoryException(Throwable cause) {
		super(cause);
	}
}
