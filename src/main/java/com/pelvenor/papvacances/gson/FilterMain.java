/*
 * Pairs a string q with a long destination, both set by the only constructor or setters;
 * destination is primitive, so it can hold 0 but never null, while q may be null.
 */
package com.pelvenor.papvacances.gson;

public class FilterMain {

	private String q;
	private long destination;
	
	public FilterMain(String q, long destination) {
		super();
		this.q = q;
		this.destination = destination;
	}

	public String getQ() {
		return q;
	}

	public void setQ(String q) {
		this.q = q;
	}

	public long getDestination() {
		return destination;
	}

	public void setDestination(long destination) {
		this.destination = destination;
	}

	@Override
	public String toString() {
		return "FilterMain [q=" + q + ", destination=" + destination + "]";
	}

}
