package com.garvevo.mobilesdk.publisher.configuration;

import com.garvevo.mobilesdk.publisher.model.PlacementType;

/**
 * What every ad placement is configured with.
 */
public abstract class BaseAdConfiguration {

	private PlacementType placementType = PlacementType.INLINE;

	public PlacementType getPlacementType() {
		return placementType;
	}

	public void setPlacementType(PlacementType placementType) {
		this.placementType = placementType;
	}
}
