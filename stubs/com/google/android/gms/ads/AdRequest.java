/*
 * Stand-in for the Google Mobile Ads request, which no registry here serves. It only carries the
 * location that it is given.
 */
package com.google.android.gms.ads;

import android.location.Location;

public final class AdRequest {
	private final Location location;

	private AdRequest(Location location) {
		this.location = location;
	}

	@Override
	public String toString() {
		return "AdRequest location=" + location;
	}

	public static final class Builder {
		private Location location;

		public Builder setLocation(Location location) {
			this.location = location;
			return this;
		}

		public AdRequest build() {
			return new AdRequest(location);
		}
	}
}
