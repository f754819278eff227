package fr.talrira.core;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.Locale;

/**
 * Keeps the last location fix and formats distances.
 */
public enum Locations implements LocationListener {
	LISTENER;

	private volatile Location mLast;

	/**
	 * Follows the updates of every enabled provider, starting from the last known fix. Without
	 * the location permission, the default location stays in use.
	 */
	public void start(@NotNull Context context) {
		final LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		for (String provider : manager.getProviders(true)) {
			try {
				manager.requestLocationUpdates(provider, 60000, 50, this, Looper.getMainLooper());
				final Location last = manager.getLastKnownLocation(provider);
				if (last != null && (mLast == null || last.getTime() > mLast.getTime())) {
					mLast = last;
				}
			} catch (SecurityException e) {
				// No permission: the default location is used.
			}
		}
	}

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
