/*
 * Callback for a tapped city result, or null when an empty search is submitted.
 */
package com.pelvenor.papvacances.utils;

import com.pelvenor.papvacances.gson.Place;

public interface OnSearchCityItemClickedListener {
	public void onSearchCityItemClicked(Place place);
}
