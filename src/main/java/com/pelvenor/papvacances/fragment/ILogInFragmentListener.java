package com.pelvenor.papvacances.fragment;

/**
 * Implement this listener to get information about a login state change (login or logout).
 *
 */
public interface ILogInFragmentListener {

	/**
	 * Called when a login is taking place or a logout was just called.
	 * @param isLogIn true if the user logged in, false if the user logged out.
	 */
	public void loginStateChanged(boolean isLogIn);
	
}
