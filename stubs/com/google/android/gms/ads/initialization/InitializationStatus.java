// Stand-in for the ad service's InitializationStatus: carries nothing.
package com.google.android.gms.ads.initialization;

/**
 * Empty here; the SDK's status maps adapters to their states.
 */
public interface InitializationStatus {
}
