package fr.talrira.core;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import java.util.Locale;

/**
 * Keeps the last location fix and formats distances.
 */
public enum Locations implements LocationListener {
	LISTENER;

	private volatile Location mLast;

	/**
	 * Returns the last fix, or else the default location of the settings. Never null.
	 */
	@NotNull
	public Location getLocationOrOverride() {
		final Location last = mLast;
		if (last != null) {
			return last;
		}
		final App app = App.get();
		final Location location = new Location("default");
		location.setLatitude(Double.parseDouble(app.getString(R.string.default_latitude)));
		location.setLongitude(Double.parseDouble(app.getString(R.string.default_longitude)));
		return location;
	}

	@Override
	public void onLocationChanged(Location location) {
		if (location != null) {
			mLast = location;
		}
	}

	@Override
	@SuppressWarnings("deprecation")
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	/**
	 * "850 m" under 1 km, "1.2 km" under 10 km, "12 km" from there.
	 */
	@NotNull
	public static String formatDistance(float metres) {
		final int m = Math.round(metres);
		if (m < 1000) {
			return m + " m";
		}
		final int tenths = Math.round(metres / 100f);
		if (tenths < 100) {
			return String.format(Locale.ROOT, "%d.%d km", tenths / 10, tenths % 10);
		}
		return Math.round(metres / 1000f) + " km";
	}

	/**
	 * A point on the map.
	 */
	public static final class Coordinates {
		public final float latitude;
		public final float longitude;

		public Coordinates(float latitude, float longitude) {
			this.latitude = latitude;
			this.longitude = longitude;
		}

		@Override
		public boolean equals(Object o) {
			return o instanceof Coordinates && Float.compare(((Coordinates) o).latitude, latitude) == 0
					&& Float.compare(((Coordinates) o).longitude, longitude) == 0;
		}

		@Override
		public int hashCode() {
			return 31 * Float.floatToIntBits(latitude) + Float.floatToIntBits(longitude);
		}
	}
}
