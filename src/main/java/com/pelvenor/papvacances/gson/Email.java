/*
 * Holds the subject and body of a sharing text, read through getters; toString prints both.
 */
package com.pelvenor.papvacances.gson;

/**
 * A sharing text: subject and body.
 */
public class Email {

	private String objet;
	private String corps;

	public Email(String objet, String corps) {
		super();
		this.objet = objet;
		this.corps = corps;
	}

	public String getObjet() {
		return objet;
	}

	public String getCorps() {
		return corps;
	}

	@Override
	public String toString() {
		return "Email [objet=" + objet + ", corps=" + corps + "]";
	}
}
