/*
 * Holds the settings shared by every placement: whether it is inline or interstitial, and one
 * optional settings object per mediation partner. Every value is a plain field with a getter and a
 * setter, and nothing checks the values or ties them together. The class is abstract, so it is
 * only used through subclasses such as GarvevoAdConfiguration.
 */
package com.garvevo.mobilesdk.publisher.configuration;

import com.garvevo.mobilesdk.publisher.mediation.admob.AdmobConfiguration;
import com.garvevo.mobilesdk.publisher.mediation.greystripe.GreystripeConfiguration;
import com.garvevo.mobilesdk.publisher.mediation.millennial.MillennialConfiguration;
import com.garvevo.mobilesdk.publisher.mediation.rubicon.RubiconConfiguration;
import com.garvevo.mobilesdk.publisher.mediation.vdopia.VdopiaConfiguration;
import com.garvevo.mobilesdk.publisher.model.PlacementType;

/**
 * What every ad placement is configured with, including the settings of each mediation partner
 * (null when the placement has none for that partner).
 */
public abstract class BaseAdConfiguration {

	/**
	 * A placement counts as inline until setPlacementType says otherwise.
	 */
	private PlacementType placementType = PlacementType.INLINE;
	/**
	 * Each partner field stays null until its setter is called, and a null argument clears it
	 * again, so readers must expect null for any partner the placement does not use.
	 */
	private AdmobConfiguration admobConfiguration;
	private GreystripeConfiguration greystripeConfiguration;
	private MillennialConfiguration millennialConfiguration;
	private RubiconConfiguration rubiconConfiguration;
	private VdopiaConfiguration vdopiaConfiguration;

	public PlacementType getPlacementType() {
		return placementType;
	}

	public void setPlacementType(PlacementType placementType) {
		this.placementType = placementType;
	}

	public AdmobConfiguration getAdmobConfiguration() {
		return admobConfiguration;
	}

	public void setAdmobConfiguration(AdmobConfiguration admobConfiguration) {
		this.admobConfiguration = admobConfiguration;
	}

	public GreystripeConfiguration getGreystripeConfiguration() {
		return greystripeConfiguration;
	}

	public void setGreystripeConfiguration(GreystripeConfiguration greystripeConfiguration) {
		this.greystripeConfiguration = greystripeConfiguration;
	}

	public MillennialConfiguration getMillennialConfiguration() {
		return millennialConfiguration;
	}

	public void setMillennialConfiguration(MillennialConfiguration millennialConfiguration) {
		this.millennialConfiguration = millennialConfiguration;
	}

	public RubiconConfiguration getRubiconConfiguration() {
		return rubiconConfiguration;
	}

	public void setRubiconConfiguration(RubiconConfiguration rubiconConfiguration) {
		this.rubiconConfiguration = rubiconConfiguration;
	}

	public VdopiaConfiguration getVdopiaConfiguration() {
		return vdopiaConfiguration;
	}

	public void setVdopiaConfiguration(VdopiaConfiguration vdopiaConfiguration) {
		this.vdopiaConfiguration = vdopiaConfiguration;
	}
}
