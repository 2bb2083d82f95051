/*
 * Holder for three int counts, set together in the constructor and exposed through plain getters
 * and setters with no checks. toString lists all three.
 */
package com.pelvenor.papvacances.gson;

public class Resume {

	/**
	 * Counts accept any int, negatives included, since no setter validates.
	 */
	private int personnes;
	private int chambres;
	private int wc;
	
	public Resume(int personnes, int chambres, int wc) {
		super();
		this.personnes = personnes;
		this.chambres = chambres;
		this.wc = wc;
	}

	public int getPersonnes() {
		return personnes;
	}

	public void setPersonnes(int personnes) {
		this.personnes = personnes;
	}

	public int getChambres() {
		return chambres;
	}

	public void setChambres(int chambres) {
		this.chambres = chambres;
	}

	public int getWc() {
		return wc;
	}

	public void setWc(int wc) {
		this.wc = wc;
	}

	@Override
	public String toString() {
		return "Resume [personnes=" + personnes + ", chambres=" + chambres
				+ ", wc=" + wc + "]";
	}
	
	
}
