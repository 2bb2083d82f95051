/*
 * Pairs one set of display settings with the non-linear ads they govern; VastRequester builds both
 * from a Creative element and its NonLinearConfig extension.
 */
package com.garvevo.mobilesdk.publisher.vast.model.creatives;

import java.util.List;

/**
 * A creative of non-linear ads, shown over the playing content.
 */
public class NonLinearAds extends Creative {

	private final NonLinearConfig nonLinearConfig;
	private final List<NonLinear> nonLinears;

	public NonLinearAds(NonLinearConfig nonLinearConfig, List<NonLinear> nonLinears) {
		this.nonLinearConfig = nonLinearConfig;
		this.nonLinears = nonLinears;
	}

	public NonLinearConfig getNonLinearConfig() {
		return nonLinearConfig;
	}

	public List<NonLinear> getNonLinears() {
		return nonLinears;
	}
}
