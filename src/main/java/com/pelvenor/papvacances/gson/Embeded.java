/*
 * Bundles four typed arrays, of Place, Announce, Calendrier and Comment, each held by reference
 * and exposed through one getter and one setter. Any of them may be null; toString still works
 * then, since Arrays.toString prints a null array as "null".
 */
package com.pelvenor.papvacances.gson;

import java.util.Arrays;

public class Embeded {

	private Place[] place;
	private Announce[] annonce;
	private Calendrier[] calendrier;
	private Comment[] appreciation;
	public Embeded(Place[] place, Announce[] annonce,
			Calendrier[] calendrier, Comment[] appreciation) {
		super();
		this.place = place;
		this.annonce = annonce;
		this.calendrier = calendrier;
		this.appreciation = appreciation;
	}
	public Place[] getPlace() {
		return place;
	}
	public void setPlace(Place[] place) {
		this.place = place;
	}
	public Announce[] getAnnonce() {
		return annonce;
	}
	public void setAnnonce(Announce[] annonce) {
		this.annonce = annonce;
	}
	public Calendrier[] getCalendrier() {
		return calendrier;
	}
	public void setCalendrier(Calendrier[] calendrier) {
		this.calendrier = calendrier;
	}
	public Comment[] getAppreciation() {
		return appreciation;
	}
	public void setAppreciation(Comment[] appreciation) {
		this.appreciation = appreciation;
	}
	/**
	 * Each element prints through its own toString, so an Embeded holding Announce entries also
	 * prints each Announce's links and visuels.
	 */
	@Override
	public String toString() {
		return "Embeded [place=" + Arrays.toString(place) + ", annonce="
				+ Arrays.toString(annonce) + ", calendrier="
				+ Arrays.toString(calendrier) + ", appreciation="
				+ Arrays.toString(appreciation) + "]";
	}
	
}
