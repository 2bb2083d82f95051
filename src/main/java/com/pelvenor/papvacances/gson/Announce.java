/*
 * Holds one listing summary as plain mutable fields: a Links object, an annonce_id, title,
 * localisation and capacite strings, a visuels string array, an appreciations count and three
 * flags. Values enter only through the ten-argument constructor or the setters and leave through
 * getters and toString; nothing is validated or derived. Because the class declares only that
 * constructor, Java gives it no no-argument constructor.
 */
package com.pelvenor.papvacances.gson;

import java.util.Arrays;

public class Announce {

	private Links _links;
	private String annonce_id;
	private String title;
	private String localisation;
	private String capacite;
	/**
	 * Kept by reference: the constructor, setVisuels and getVisuels never copy the array, so a
	 * change made to it through any holder shows up in this object too.
	 */
	private String[] visuels;
	private int appreciations;
	private boolean is_promo;
	private boolean is_selection;
	private boolean is_selected;
	
	public Announce(Links _links, String annonce_id, String title,
			String localisation, String capacite, String[] visuels,
			int appreciations, boolean is_promo, boolean is_selection,
			boolean is_selected) {
		super();
		this._links = _links;
		this.annonce_id = annonce_id;
		this.title = title;
		this.localisation = localisation;
		this.capacite = capacite;
		this.visuels = visuels;
		this.appreciations = appreciations;
		this.is_promo = is_promo;
		this.is_selection = is_selection;
		this.is_selected = is_selected;
	}
	public Links get_links() {
		return _links;
	}
	public void set_links(Links _links) {
		this._links = _links;
	}
	public String getAnnonce_id() {
		return annonce_id;
	}
	public void setAnnonce_id(String annonce_id) {
		this.annonce_id = annonce_id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getLocalisation() {
		return localisation;
	}
	public void setLocalisation(String localisation) {
		this.localisation = localisation;
	}
	public String getCapacite() {
		return capacite;
	}
	public void setCapacite(String capacite) {
		this.capacite = capacite;
	}
	public String[] getVisuels() {
		return visuels;
	}
	public void setVisuels(String[] visuels) {
		this.visuels = visuels;
	}
	public int getAppreciations() {
		return appreciations;
	}
	public void setAppreciations(int appreciations) {
		this.appreciations = appreciations;
	}
	public boolean isIs_promo() {
		return is_promo;
	}
	public void setIs_promo(boolean is_promo) {
		this.is_promo = is_promo;
	}
	public boolean isIs_selection() {
		return is_selection;
	}
	public void setIs_selection(boolean is_selection) {
		this.is_selection = is_selection;
	}
	public boolean isIs_selected() {
		return is_selected;
	}
	public void setIs_selected(boolean is_selected) {
		this.is_selected = is_selected;
	}
	/**
	 * Arrays.toString prints the visuels elements, or "null" for a null array, instead of the
	 * array's identity hash; _links goes through Links.toString, so its fields appear nested
	 * inside this text.
	 */
	@Override
	public String toString() {
		return "Announce [_links=" + _links + ", annonce_id=" + annonce_id
				+ ", title=" + title + ", localisation=" + localisation
				+ ", capacite=" + capacite + ", visuels="
				+ Arrays.toString(visuels) + ", appreciations=" + appreciations
				+ ", is_promo=" + is_promo + ", is_selection=" + is_selection
				+ ", is_selected=" + is_selected + "]";
	}
	
}
