/*
 * Groups a Links object, an Embeded block and an annonce_id string, set by the only constructor or
 * by setters. Any Comment entries sit in the Embeded's appreciation array, and toString prints
 * that block through Embeded.toString, so the output nests its arrays.
 */
package com.pelvenor.papvacances.gson;

public class Comments {

	private Links _links;
	private Embeded _embedded;
	private String annonce_id;
	
	public Comments(Links _links, Embeded _embedded, String annonce_id) {
		super();
		this._links = _links;
		this._embedded = _embedded;
		this.annonce_id = annonce_id;
	}
	public Links get_links() {
		return _links;
	}
	public void set_links(Links _links) {
		this._links = _links;
	}
	public Embeded get_embedded() {
		return _embedded;
	}
	public void set_embedded(Embeded _embedded) {
		this._embedded = _embedded;
	}
	public String getAnnonce_id() {
		return annonce_id;
	}
	public void setAnnonce_id(String annonce_id) {
		this.annonce_id = annonce_id;
	}
	@Override
	public String toString() {
		return "Comments [_links=" + _links + ", _embedded=" + _embedded
				+ ", annonce_id=" + annonce_id + "]";
	}
	
}
