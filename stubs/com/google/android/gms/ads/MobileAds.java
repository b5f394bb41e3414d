// Stand-in for the ad service's MobileAds: no ad service is reached. It keeps the request
// configuration and reports initialisation as complete at once.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {

	private static RequestConfiguration requestConfiguration = new RequestConfiguration(null);

	public static RequestConfiguration getRequestConfiguration() {
		return requestConfiguration;
	}

	public static void setRequestConfiguration(RequestConfiguration configuration) {
		requestConfiguration = configuration;
	}

	public static void initialize(Context context, OnInitializationCompleteListener listener) {
		// Calls the listener before initialize returns; the SDK calls it once its initialisation
		// finishes.
		listener.onInitializationComplete(new InitializationStatus() {});
	}
}
