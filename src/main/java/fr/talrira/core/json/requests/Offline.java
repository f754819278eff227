package fr.talrira.core.json.requests;

import android.location.Location;

import fr.talrira.core.Events;
import fr.talrira.core.NotNull;
import fr.talrira.core.Version;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * Answers the requests from the answers that the online source kept in the per-version folder.
 */
public final class Offline extends JSONRequests {
	public static final Offline DATA = new Offline();

	private Offline() {
	}

	/**
	 * Makes the source ready and then posts Version.OfflineStartedEvent, which lets Version choose
	 * the data source.
	 */
	public void start() {
		NetworkRequests.EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				Events.MAIN.post(Version.OfflineStartedEvent.INSTANCE);
			}
		});
	}

	/**
	 * Whether any answer is kept.
	 */
	public boolean isAvailable() {
		final String[] kept = keptFolder().list();
		return kept != null && kept.length > 0;
	}

	@NotNull
	@Override
	protected byte[] load(@NotNull String url, Location location) throws IOException {
		return NetworkRequests.readAll(new FileInputStream(keptFile(url)));
	}
}
