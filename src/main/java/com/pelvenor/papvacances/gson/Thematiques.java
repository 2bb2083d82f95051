/*
 * Pairs a Links object and a count with an array of Theme entries. The constructor sets all three,
 * and each has a plain getter and setter.
 */
package com.pelvenor.papvacances.gson;

import java.util.Arrays;

public class Thematiques {

	private Links _links;
	/**
	 * count is stored separately and is not derived from the array length, so the two can differ.
	 */
	private int count;
	private Theme thematiques[];
	
	
	public Thematiques(Links links, int count, Theme[] thematiques) {
		super();
		_links = links;
		this.count = count;
		this.thematiques = thematiques;
	}

	public Links get_links() {
		return _links;
	}

	public void set_links(Links links) {
		_links = links;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public Theme[] getThematiques() {
		return thematiques;
	}

	public void setThematiques(Theme[] thematiques) {
		this.thematiques = thematiques;
	}

	@Override
	public String toString() {
		return "Thematiques [_links=" + _links + ", count=" + count
				+ ", thematiques=" + Arrays.toString(thematiques) + "]";
	}
	
	
}
