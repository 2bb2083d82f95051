package com.garvevo.mobilesdk.commons.crypto;

/**
 * An exception for internal crypto problems.
 *
 */
public class CryptoException extends Exception {
	private static final long serialVersionUID = 8047399467628711094L;

	/**
	 * The Constructor.
	 *
	 * @param e - Throwable, the origin of this exception.
	 */
	public CryptoException(final Throwable e) {
		// The message is taken from the cause's toString(), so the cause must be non-null here.
		super(e);
	}
}
