package fr.talrira.core.json.requests;

import android.location.Location;

import fr.talrira.core.NotNull;

import java.io.IOException;

/**
 * The source used when there is neither a server nor kept answers: every request fails with the
 * creator's failure event.
 */
public final class None extends JSONRequests {
	public static final None DATA = new None();

	private None() {
	}

	@NotNull
	@Override
	protected byte[] load(@NotNull String url, Location location) throws IOException {
		throw new IOException("No data source.");
	}
}
