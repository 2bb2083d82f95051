package com.garvevo.mobilesdk.publisher.vast;

import com.garvevo.mobilesdk.publisher.vast.model.VastResponse;

/**
 * Receives the outcome of {@link GarvevoVastModelProvider#fetchVastModel}, on a background thread.
 */
public interface GarvevoVastModelProviderCallback {

	void onVastModelProvided(VastResponse vastResponse);

	void onError();
}
