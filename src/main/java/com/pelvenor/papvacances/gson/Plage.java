/*
 * Value holder for one entry with two date strings, four int amounts and two flags. The
 * constructor sets all of them, and setters replace them one by one.
 */
package com.pelvenor.papvacances.gson;

public class Plage {

	/**
	 * Dates stay as raw strings: nothing here parses or orders them, so date_debut need not come
	 * before date_fin.
	 */
	private String date_debut;
	private String date_fin;
	/**
	 * Amounts are plain ints with no range check. The promo amounts are independent of is_promo,
	 * and nothing here keeps them in step.
	 */
	private int semaine;
	private int semaine_promo;
	private int nuitee;
	private int nuitee_promo;
	/**
	 * The boolean fields keep their is_ prefix, while their accessors drop it: isPromo/setPromo
	 * and isReserve/setReserve.
	 */
	private boolean is_promo;
	private boolean is_reserve;
	
	public Plage(String date_debut, String date_fin, int semaine,
			int semaine_promo, int nuitee, int nuitee_promo, boolean is_promo,
			boolean is_reserve) {
		super();
		this.date_debut = date_debut;
		this.date_fin = date_fin;
		this.semaine = semaine;
		this.semaine_promo = semaine_promo;
		this.nuitee = nuitee;
		this.nuitee_promo = nuitee_promo;
		this.is_promo = is_promo;
		this.is_reserve = is_reserve;
	}

	public String getDate_debut() {
		return date_debut;
	}

	public void setDate_debut(String date_debut) {
		this.date_debut = date_debut;
	}

	public String getDate_fin() {
		return date_fin;
	}

	public void setDate_fin(String date_fin) {
		this.date_fin = date_fin;
	}

	public int getSemaine() {
		return semaine;
	}

	public void setSemaine(int semaine) {
		this.semaine = semaine;
	}

	public int getSemaine_promo() {
		return semaine_promo;
	}

	public void setSemaine_promo(int semaine_promo) {
		this.semaine_promo = semaine_promo;
	}

	public int getNuitee() {
		return nuitee;
	}

	public void setNuitee(int nuitee) {
		this.nuitee = nuitee;
	}

	public int getNuitee_promo() {
		return nuitee_promo;
	}

	public void setNuitee_promo(int nuitee_promo) {
		this.nuitee_promo = nuitee_promo;
	}

	public boolean isPromo() {
		return is_promo;
	}

	public void setPromo(boolean is_promo) {
		this.is_promo = is_promo;
	}

	public boolean isReserve() {
		return is_reserve;
	}

	public void setReserve(boolean is_reserve) {
		this.is_reserve = is_reserve;
	}

	@Override
	public String toString() {
		// Prints the fields under their own names, including the is_ prefix that the accessors
		// leave out.
		return "Plage [date_debut=" + date_debut + ", date_fin=" + date_fin
				+ ", semaine=" + semaine + ", semaine_promo=" + semaine_promo
				+ ", nuitee=" + nuitee + ", nuitee_promo=" + nuitee_promo
				+ ", is_promo=" + is_promo + ", is_reserve=" + is_reserve + "]";
	}
	
	
	
}
