/*
 * Collects six Link references under fixed names (self, index, places, location, recherche, next),
 * set by the only constructor or setters. Any of them can be null; toString prints each through
 * Link.toString or as "null". Nothing here follows or checks a link.
 */
package com.pelvenor.papvacances.gson;

public class Links {

	private Link self;
	private Link index;
	private Link places;
	private Link location;
	private Link recherche;
	private Link next;
	
	/**
	 * All six parameters are Link, so argument order alone decides which name each value lands
	 * under.
	 */
	public Links(Link self, Link index, Link places, Link location,
			Link recherche, Link next) {
		super();
		this.self = self;
		this.index = index;
		this.places = places;
		this.location = location;
		this.recherche = recherche;
		this.next = next;
	}

	public Link getSelf() {
		return self;
	}

	public void setSelf(Link self) {
		this.self = self;
	}

	public Link getIndex() {
		return index;
	}

	public void setIndex(Link index) {
		this.index = index;
	}

	public Link getPlaces() {
		return places;
	}

	public void setPlaces(Link places) {
		this.places = places;
	}

	public Link getLocation() {
		return location;
	}

	public void setLocation(Link location) {
		this.location = location;
	}

	public Link getRecherche() {
		return recherche;
	}

	public void setRecherche(Link recherche) {
		this.recherche = recherche;
	}

	public Link getNext() {
		return next;
	}

	public void setNext(Link next) {
		this.next = next;
	}

	@Override
	public String toString() {
		return "Links [self=" + self + ", index=" + index + ", places="
				+ places + ", location=" + location + ", recherche="
				+ recherche + ", next=" + next + "]";
	}
	
}
