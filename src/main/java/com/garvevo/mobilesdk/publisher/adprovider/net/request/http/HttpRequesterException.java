package com.garvevo.mobilesdk.publisher.adprovider.net.request.http;

import com.garvevo.mobilesdk.publisher.BaseException;

/**
 * An HTTP request that could not be made, or a download that did not succeed.
 */
public class HttpRequesterException extends BaseException {

	private static final long serialVersionUID = 1L;

	public HttpRequesterException(String message) {
		super(message);
	}

	public HttpRequesterException(String message, Throwable cause) {
		super(message, cause);
	}

	public HttpRequesterException(Throwable cause) {
		super(cause);
	}
}
