// Stand-in for the ad service's RequestConfiguration: holds the maximum ad content rating.
package com.google.android.gms.ads;

public class RequestConfiguration {

	/**
	 * Only the rating is kept; the SDK's class also carries child-directed and test-device
	 * settings.
	 */
	final String maxAdContentRating;

	RequestConfiguration(String maxAdContentRating) {
		this.maxAdContentRating = maxAdContentRating;
	}

	public Builder toBuilder() {
		return new Builder().setMaxAdContentRating(maxAdContentRating);
	}

	public static class Builder {

		private String maxAdContentRating;

		public Builder setMaxAdContentRating(String rating) {
			maxAdContentRating = rating;
			return this;
		}

		public RequestConfiguration build() {
			return new RequestConfiguration(maxAdContentRating);
		}
	}
}
