package com.pelvenor.papvacances.gson;

/**
 * The answer of the login and create-account requests: status 0 with a token on success. The
 * e-mail is not in the answer; the caller sets it.
 */
public class Account {

	private int status;
	private String token;
	private String email;

	public Account(int status, String token, String email) {
		super();
		this.status = status;
		this.token = token;
		this.email = email;
	}

	public int getStatus() {
		return status;
	}

	public String getToken() {
		return token;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	@Override
	public String toString() {
		return "Account [status=" + status + ", token=" + token + ", email=" + email + "]";
	}
}
