/*
 * Pairs two values of type Email named email and sms, set by the only constructor or setters;
 * argument order alone decides which is which.
 */
package com.pelvenor.papvacances.gson;

public class Partage {

	private Email email;
	private Email sms;

	public Partage(Email email, Email sms) {
		super();
		this.email = email;
		this.sms = sms;
	}

	public Email getEmail() {
		return email;
	}

	public void setEmail(Email email) {
		this.email = email;
	}

	public Email getSms() {
		return sms;
	}

	public void setSms(Email sms) {
		this.sms = sms;
	}

	@Override
	public String toString() {
		return "Partage [email=" + email + ", sms=" + sms + "]";
	}

}
