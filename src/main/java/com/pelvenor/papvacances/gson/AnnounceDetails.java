/*
 * Carries the full record of one listing as 29 mutable fields, a superset of the Announce fields:
 * the same annonce_id, title, localisation, capacite, visuels, appreciations and three flags, plus
 * an Embeded block, a second id, text fields, several string arrays, coordinates, a Resume, a Pub,
 * a Pro array and a Partage. Each field has one getter and one setter and is set in order by the
 * 29-argument constructor, the only constructor, so no no-argument form exists. No method reads
 * one field to compute another; toString is the only method that touches them all.
 */
package com.pelvenor.papvacances.gson;

import java.util.Arrays;

public class AnnounceDetails {

	private Links _links;
	/**
	 * Nests an Embeded, whose arrays are typed to hold Announce, Place, Calendrier and Comment
	 * entries, so one details record can carry other objects of those kinds inside it.
	 */
	private Embeded _embedded;
	/**
	 * annonce_id and id are both stored as separate strings; the class never compares them or
	 * derives one from the other, so a caller that changes one must keep the other in step itself.
	 */
	private String annonce_id;
	private String id;
	private String localisation;
	private String title;
	private String typebien;
	private String[] visuels;
	private Coords coords;
	private String map;
	private String capacite;
	/**
	 * A primitive int, so unlike the String and object fields it can never be null and needs no
	 * null check before use.
	 */
	private int appreciations;
	private Resume resume;
	private String texte1;
	private String texte2;
	/**
	 * activites through fax are six separate String arrays held by reference; each getter hands
	 * back the stored array itself, so editing a returned array changes this object.
	 */
	private String[] activites;
	private String[] composition;
	private String[] confort;
	private String[] services;
	private String[] telephones;
	private String[] fax;
	private String site_internet;
	private boolean is_promo;
	private boolean is_selection;
	private boolean is_selected;
	private Pub pub;
	/**
	 * An array of Pro objects, printed element by element with Arrays.toString, while the
	 * single-object fields pub, resume, coords and partage print through their own toString, or as
	 * "null" when unset.
	 */
	private Pro[] pro;
	private Partage partage;
	private boolean has_email;

	/**
	 * Argument order must match the field list exactly: many neighbours share a type (String,
	 * String[] or boolean), so swapping two of them, such as texte1 and texte2 or is_promo and
	 * is_selected, still compiles but stores each value in the other field.
	 */
	public AnnounceDetails(Links _links, Embeded _embedded, String annonce_id,
			String id, String localisation, String title, String typebien,
			String[] visuels, Coords coords, String map, String capacite,
			int appreciations, Resume resume, String texte1, String texte2,
			String[] activites, String[] composition, String[] confort,
			String[] services, String[] telephones, String[] fax,
			String site_internet, boolean is_promo, boolean is_selection,
			boolean is_selected, Pub pub, Pro[] pro, Partage partage,
			boolean has_email) {
		super();
		this._links = _links;
		this._embedded = _embedded;
		this.annonce_id = annonce_id;
		this.id = id;
		this.localisation = localisation;
		this.title = title;
		this.typebien = typebien;
		this.visuels = visuels;
		this.coords = coords;
		this.map = map;
		this.capacite = capacite;
		this.appreciations = appreciations;
		this.resume = resume;
		this.texte1 = texte1;
		this.texte2 = texte2;
		this.activites = activites;
		this.composition = composition;
		this.confort = confort;
		this.services = services;
		this.telephones = telephones;
		this.fax = fax;
		this.site_internet = site_internet;
		this.is_promo = is_promo;
		this.is_selection = is_selection;
		this.is_selected = is_selected;
		this.pub = pub;
		this.pro = pro;
		this.partage = partage;
		this.has_email = has_email;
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

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLocalisation() {
		return localisation;
	}

	public void setLocalisation(String localisation) {
		this.localisation = localisation;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTypebien() {
		return typebien;
	}

	public void setTypebien(String typebien) {
		this.typebien = typebien;
	}

	public String[] getVisuels() {
		return visuels;
	}

	public void setVisuels(String[] visuels) {
		this.visuels = visuels;
	}

	public Coords getCoords() {
		return coords;
	}

	public void setCoords(Coords coords) {
		this.coords = coords;
	}

	public String getMap() {
		return map;
	}

	public void setMap(String map) {
		this.map = map;
	}

	public String getCapacite() {
		return capacite;
	}

	public void setCapacite(String capacite) {
		this.capacite = capacite;
	}

	public int getAppreciations() {
		return appreciations;
	}

	public void setAppreciations(int appreciations) {
		this.appreciations = appreciations;
	}

	public Resume getResume() {
		return resume;
	}

	public void setResume(Resume resume) {
		this.resume = resume;
	}

	public String getTexte1() {
		return texte1;
	}

	public void setTexte1(String texte1) {
		this.texte1 = texte1;
	}

	public String getTexte2() {
		return texte2;
	}

	public void setTexte2(String texte2) {
		this.texte2 = texte2;
	}

	public String[] getActivites() {
		return activites;
	}

	public void setActivites(String[] activites) {
		this.activites = activites;
	}

	public String[] getComposition() {
		return composition;
	}

	public void setComposition(String[] composition) {
		this.composition = composition;
	}

	public String[] getConfort() {
		return confort;
	}

	public void setConfort(String[] confort) {
		this.confort = confort;
	}

	public String[] getServices() {
		return services;
	}

	public void setServices(String[] services) {
		this.services = services;
	}

	public String[] getTelephones() {
		return telephones;
	}

	public void setTelephones(String[] telephones) {
		this.telephones = telephones;
	}

	public String[] getFax() {
		return fax;
	}

	public void setFax(String[] fax) {
		this.fax = fax;
	}

	public String getSite_internet() {
		return site_internet;
	}

	public void setSite_internet(String site_internet) {
		this.site_internet = site_internet;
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

	public Pub getPub() {
		return pub;
	}

	public void setPub(Pub pub) {
		this.pub = pub;
	}

	public Pro[] getPro() {
		return pro;
	}

	public void setPro(Pro[] pro) {
		this.pro = pro;
	}

	public Partage getPartage() {
		return partage;
	}

	public void setPartage(Partage partage) {
		this.partage = partage;
	}

	public boolean isHas_email() {
		return has_email;
	}

	public void setHas_email(boolean has_email) {
		this.has_email = has_email;
	}

	/**
	 * Prints every field in declaration order; each of the eight arrays goes through
	 * Arrays.toString so its elements appear, and a null array prints as "null" rather than
	 * failing. Nested objects such as _embedded expand recursively, so the text grows with every
	 * entry the Embeded holds.
	 */
	@Override
	public String toString() {
		return "AnnounceDetails [_links=" + _links + ", _embedded="
				+ _embedded + ", annonce_id=" + annonce_id + ", id=" + id
				+ ", localisation=" + localisation + ", title=" + title
				+ ", typebien=" + typebien + ", visuels="
				+ Arrays.toString(visuels) + ", coords=" + coords + ", map="
				+ map + ", capacite=" + capacite + ", appreciations="
				+ appreciations + ", resume=" + resume + ", texte1=" + texte1
				+ ", texte2=" + texte2 + ", activites="
				+ Arrays.toString(activites) + ", composition="
				+ Arrays.toString(composition) + ", confort="
				+ Arrays.toString(confort) + ", services="
				+ Arrays.toString(services) + ", telephones="
				+ Arrays.toString(telephones) + ", fax=" + Arrays.toString(fax)
				+ ", site_internet=" + site_internet + ", is_promo="
				+ is_promo + ", is_selection=" + is_selection + ", is_selected="
				+ is_selected + ", pub=" + pub + ", pro="
				+ Arrays.toString(pro) + ", partage=" + partage
				+ ", has_email=" + has_email + "]";
	}

}
