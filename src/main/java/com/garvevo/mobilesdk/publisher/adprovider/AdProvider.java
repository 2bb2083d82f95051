package com.garvevo.mobilesdk.publisher.adprovider;

import com.garvevo.mobilesdk.publisher.adprovider.factory.AdViewFactoryException;
import com.garvevo.mobilesdk.publisher.model.internal.Ad;
import com.garvevo.mobilesdk.publisher.view.internal.AdView;

/**
 * Provides the ad views of a placement.
 */
public interface AdProvider {

	/**
	 * Receives the outcome of building the view for an ad.
	 */
	interface OnAdCallback {

		void onAdViewBuilt(AdView adView);

		void onAdViewFailed(AdViewFactoryException e);

		/**
		 * The view already shown for the same partner stays in place for this ad.
		 */
		void onKeep(Ad ad);
	}
}
