/*
 * Holds a short calendar reference: a Links object plus string annonce_id and id. The
 * three-argument constructor is the only one, so every instance starts with all three passed in,
 * any of which may be null.
 */
package com.pelvenor.papvacances.gson;

public class Calendrier {

	private Links _links;
	private String annonce_id;
	private String id;

	public Calendrier(Links _links, String annonce_id, String id) {
		super();
		this._links = _links;
		this.annonce_id = annonce_id;
		this.id = id;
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

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@Override
	public String toString() {
		return "Calendrier [_links=" + _links + ", annonce_id=" + annonce_id
				+ ", id=" + id + "]";
	}

}
