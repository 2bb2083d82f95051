package com.garvevo.mobilesdk.publisher.vast.request;

import com.garvevo.mobilesdk.publisher.BaseException;

/**
 * A VAST document that could not be fetched or parsed.
 */
public class VastRequestException extends BaseException {

	private static final long serialVersionUID = 1L;

	public VastRequestException(String message) {
		super(message);
	}

	public VastRequestException(String message, Throwable cause) {
		super(message, cause);
	}
}
