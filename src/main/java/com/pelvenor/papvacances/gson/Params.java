/*
 * Holds fourteen Param values, one per named entry from q to thematique, each with a getter and
 * setter and all set in declaration order by the only constructor. Param's content is never read
 * here: the class only stores references and prints them. toString lists all fourteen in the same
 * order, delegating to Param.toString, and an unset entry prints as "null".
 */
package com.pelvenor.papvacances.gson;

public class Params {

	/**
	 * q, like every other field, is a Param reference rather than a String, so a caller reads its
	 * value through whatever Param exposes.
	 */
	private Param q;
	private Param is_autocomplete;
	private Param date_debut;
	private Param date_fin;
	private Param tarif_max;
	private Param tarif_unite;
	private Param capacite;
	private Param destination;
	private Param typebien;
	private Param environnement;
	private Param activite;
	private Param options;
	private Param specials;
	private Param thematique;
	
	/**
	 * Fourteen parameters of the same type mean the compiler cannot catch a swap: passing date_fin
	 * before date_debut, for example, silently stores each under the other's name. Calls must
	 * follow the order q, is_autocomplete, date_debut, date_fin, tarif_max, tarif_unite, capacite,
	 * destination, typebien, environnement, activite, options, specials, thematique.
	 */
	public Params(Param q, Param is_autocomplete, Param date_debut,
			Param date_fin, Param tarif_max, Param tarif_unite, Param capacite,
			Param destination, Param typebien, Param environnement,
			Param activite, Param options, Param specials, Param thematique) {
		super();
		this.q = q;
		this.is_autocomplete = is_autocomplete;
		this.date_debut = date_debut;
		this.date_fin = date_fin;
		this.tarif_max = tarif_max;
		this.tarif_unite = tarif_unite;
		this.capacite = capacite;
		this.destination = destination;
		this.typebien = typebien;
		this.environnement = environnement;
		this.activite = activite;
		this.options = options;
		this.specials = specials;
		this.thematique = thematique;
	}

	public Param getQ() {
		return q;
	}

	public void setQ(Param q) {
		this.q = q;
	}

	public Param getIs_autocomplete() {
		return is_autocomplete;
	}

	public void setIs_autocomplete(Param is_autocomplete) {
		this.is_autocomplete = is_autocomplete;
	}

	public Param getDate_debut() {
		return date_debut;
	}

	public void setDate_debut(Param date_debut) {
		this.date_debut = date_debut;
	}

	public Param getDate_fin() {
		return date_fin;
	}

	public void setDate_fin(Param date_fin) {
		this.date_fin = date_fin;
	}

	public Param getTarif_max() {
		return tarif_max;
	}

	public void setTarif_max(Param tarif_max) {
		this.tarif_max = tarif_max;
	}

	public Param getTarif_unite() {
		return tarif_unite;
	}

	public void setTarif_unite(Param tarif_unite) {
		this.tarif_unite = tarif_unite;
	}

	public Param getCapacite() {
		return capacite;
	}

	public void setCapacite(Param capacite) {
		this.capacite = capacite;
	}

	public Param getDestination() {
		return destination;
	}

	public void setDestination(Param destination) {
		this.destination = destination;
	}

	public Param getTypebien() {
		return typebien;
	}

	public void setTypebien(Param typebien) {
		this.typebien = typebien;
	}

	public Param getEnvironnement() {
		return environnement;
	}

	public void setEnvironnement(Param environnement) {
		this.environnement = environnement;
	}

	public Param getActivite() {
		return activite;
	}

	public void setActivite(Param activite) {
		this.activite = activite;
	}

	public Param getOptions() {
		return options;
	}

	public void setOptions(Param options) {
		this.options = options;
	}

	public Param getSpecials() {
		return specials;
	}

	public void setSpecials(Param specials) {
		this.specials = specials;
	}

	public Param getThematique() {
		return thematique;
	}

	public void setThematique(Param thematique) {
		this.thematique = thematique;
	}

	/**
	 * Fields print in declaration order, the same order as the constructor arguments, so the
	 * output can be checked against the call that built the object.
	 */
	@Override
	public String toString() {
		return "Params [q=" + q + ", is_autocomplete=" + is_autocomplete
				+ ", date_debut=" + date_debut + ", date_fin=" + date_fin
				+ ", tarif_max=" + tarif_max + ", tarif_unite=" + tarif_unite
				+ ", capacite=" + capacite + ", destination=" + destination
				+ ", typebien=" + typebien + ", environnement=" + environnement
				+ ", activite=" + activite + ", options=" + options
				+ ", specials=" + specials + ", thematique=" + thematique + "]";
	}

}
