/*
 * Holds a calendar record with a Plage array, filled only through setters: with no declared
 * constructor Java supplies the no-argument one, leaving fields null, or 0 for annonce_id, until
 * set.
 */
package com.pelvenor.papvacances.gson;

public class Calendar {

	private Links _links;
	/**
	 * An int here, whereas Calendrier keeps annonce_id as a String.
	 */
	private int annonce_id;
	private String id;
	private String libelle;
	private Plage[] plages;

	public Links get_links() {
		return _links;
	}

	public void set_links(Links _links) {
		this._links = _links;
	}

	public int getAnnonce_id() {
		return annonce_id;
	}

	public void setAnnonce_id(int annonce_id) {
		this.annonce_id = annonce_id;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLibelle() {
		return libelle;
	}

	public void setLibelle(String libelle) {
		this.libelle = libelle;
	}

	public Plage[] getPlages() {
		return plages;
	}

	public void setPlages(Plage[] plages) {
		this.plages = plages;
	}

}
