/*
 * Declares the contract between an ad container and the ad views it drives: status and
 * configuration queries, loading and refreshing, viewability, position and input toggles, and
 * removal or dismissal. An AdViewCallback given through setAdViewCallback carries loads, failures,
 * expansion and closing back to the container.
 */
package com.garvevo.mobilesdk.publisher.view.internal;

import android.view.ViewGroup;

import com.garvevo.mobilesdk.publisher.model.AdAnimation;
import com.garvevo.mobilesdk.publisher.model.internal.Ad;
import com.garvevo.mobilesdk.publisher.model.internal.AdStatus;
import com.garvevo.mobilesdk.publisher.model.internal.AdType;

/**
 * An ad view as its container drives it. Interstitial views implement it without being Views.
 */
public interface AdView {

	AdAnimation getAdAnimation();

	AdStatus getAdStatus();

	AdViewCallback getAdViewCallback();

	Integer getRefreshInterval();

	Ad getMediationConfig();

	AdType getAdType();

	boolean isViewable();

	boolean canStop();

	void loadContent(int value);

	void setAdViewCallback(AdViewCallback adViewCallback);

	void refresh(Ad ad);

	void onRemovedFromAdContainer();

	void setViewable(boolean viewable);

	void onContainerPositionChanged(int x, int y, int width, int height);

	void setClickingEnabled(boolean enabled);

	void onAddedToParent(ViewGroup parent);

	void dismiss();

	void setExpandingEnabled(boolean enabled);
}
