/*
 * Stand-in for the mediation reporter: the real one sends impression, view and error pixels to the
 * ad server, which is not rebuilt here. This one logs each report and records it in REPORTS as
 * "<partner> <kind> <delivery id>".
 */
package com.garvevo.mobilesdk.publisher.mediation;

import android.content.Context;

import com.garvevo.mobilesdk.commons.log.SDKLogger;
import com.garvevo.mobilesdk.commons.monitors.NetworkMonitor;
import com.garvevo.mobilesdk.publisher.configuration.BaseAdConfiguration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MediationReporter {

	private static final SDKLogger LOGGER = SDKLogger.getInstance(MediationReporter.class);

	/**
	 * Every report made, in order; views report from background threads too.
	 */
	public static final List<String> REPORTS = Collections.synchronizedList(new ArrayList<String>());

	private final String partnerName;

	public MediationReporter(NetworkMonitor networkMonitor, String partnerName) {
		this.partnerName = partnerName;
	}

	public void reportImpression(Context context, BaseAdConfiguration configuration, String deliveryId) {
		report("impression", deliveryId);
	}

	public void reportView(Context context, BaseAdConfiguration configuration, String deliveryId) {
		report("view", deliveryId);
	}

	public void reportError(Context context, BaseAdConfiguration configuration, String deliveryId) {
		report("error", deliveryId);
	}

	private void report(String kind, String deliveryId) {
		String report = partnerName + " " + kind + " " + deliveryId;
		LOGGER.i("Mediation report: " + report);
		REPORTS.add(report);
	}
}
