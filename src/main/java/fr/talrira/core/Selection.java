package fr.talrira.core;

import fr.talrira.core.types.Route;

/**
 * What the user has selected across screens.
 */
public enum Selection {
	MANAGER;

	private volatile Route.Section mRouteSection;

	/**
	 * The route section being shown, or null when none is.
	 */
	public Route.Section getRouteSection() {
		return mRouteSection;
	}

	public void setRouteSection(Route.Section section) {
		mRouteSection = section;
	}
}
