/*
 * Holder for one int and two strings, set together in the constructor and readable or replaceable
 * one by one. toString lists all three.
 */
package com.pelvenor.papvacances.gson;

public class Pro {
	
	/**
	 * etoiles is a plain int with no range check. ouverture and tarifs are stored as given, null
	 * included.
	 */
	private int etoiles;
	private String ouverture;
	private String tarifs;
	
	public Pro(int etoiles, String ouverture, String tarifs) {
		super();
		this.etoiles = etoiles;
		this.ouverture = ouverture;
		this.tarifs = tarifs;
	}

	public int getEtoiles() {
		return etoiles;
	}

	public void setEtoiles(int etoiles) {
		this.etoiles = etoiles;
	}

	public String getOuverture() {
		return ouverture;
	}

	public void setOuverture(String ouverture) {
		this.ouverture = ouverture;
	}

	public String getTarifs() {
		return tarifs;
	}

	public void setTarifs(String tarifs) {
		this.tarifs = tarifs;
	}

	@Override
	public String toString() {
		return "Pro [etoiles=" + etoiles + ", ouverture=" + ouverture
				+ ", tarifs=" + tarifs + "]";
	}

}
