/*
 * Stand-in for the ad SDK's banner view (com.garvevo.mobilesdk.publisher.view), whose ad serving
 * is not part of this project: a plain empty View that keeps the configuration it is given.
 */
package com.garvevo.mobilesdk.publisher.view;

import android.content.Context;
import android.view.View;

import com.garvevo.mobilesdk.publisher.configuration.GarvevoAdConfiguration;

public class GarvevoBannerView extends View {

	private GarvevoAdConfiguration adConfiguration;

	public GarvevoBannerView(Context context) {
		super(context);
	}

	public void setAdConfiguration(GarvevoAdConfiguration adConfiguration) {
		this.adConfiguration = adConfiguration;
	}
}
