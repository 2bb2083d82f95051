package com.pelvenor.papvacances.gson;

/**
 * The two price lines of an announce and its full price text.
 */
public class Tarifs {

	private String l1;
	private String l2;
	private String all;

	public Tarifs(String l1, String l2, String all) {
		super();
		this.l1 = l1;
		this.l2 = l2;
		this.all = all;
	}

	public String getL1() {
		return l1;
	}

	public String getL2() {
		return l2;
	}

	public String getAll() {
		return all;
	}

	@Override
	public String toString() {
		return "Tarifs [l1=" + l1 + ", l2=" + l2 + ", all=" + all + "]";
	}
}
