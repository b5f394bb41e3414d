// Stand-in for the ad service's AdListener: callbacks of an ad's life.
package com.google.android.gms.ads;

/**
 * Only onAdClosed here; the SDK's AdListener also has load, open and click callbacks.
 */
public abstract class AdListener {

	/** Called when a shown ad is closed. */
	public void onAdClosed() {
	}
}
