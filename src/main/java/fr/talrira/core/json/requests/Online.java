/*
 * Fetches answers from the API server for JSONRequests, sending the signed-in user's token, and
 * writes each GET answer to the file keptFile(url) names, which Offline later reads back; bodies
 * sent through send are not kept.
 */
package fr.talrira.core.json.requests;

import android.location.Location;

import fr.talrira.core.App;
import fr.talrira.core.NotNull;
import fr.talrira.core.types.Account;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONObject;

/**
 * Answers the requests from the API server and keeps each answer for the offline source.
 */
public final class Online extends JSONRequests {
	public static final Online DATA = new Online();

	private Online() {
	}

	/**
	 * Whether the API server answers.
	 */
	public boolean isAvailable() {
		try {
			NetworkRequests.http("GET", App.API.getServer() + "/ping", null, null, null);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	@NotNull
	@Override
	protected byte[] load(@NotNull String url, Location location) throws IOException {
		// With a location, the coordinates are appended as query parameters, so "/x?a=1" becomes
		// "/x?a=1&lat=..&lng=.."; the kept file is still named from the bare url.
		final String located = location == null ? url : url + (url.contains("?") ? "&" : "?")
				+ "lat=" + location.getLatitude() + "&lng=" + location.getLongitude();
		final byte[] answer = NetworkRequests.http("GET", located, null, null, auth());
		// Written aside and then renamed, so the offline source never reads half an answer.
		final File kept = keptFile(url);
		final File part = new File(kept.getPath() + ".part");
		// When the folder cannot be made, the answer is still returned, just not kept.
		if (kept.getParentFile().isDirectory() || kept.getParentFile().mkdirs()) {
			final FileOutputStream out = new FileOutputStream(part);
			try {
				out.write(answer);
			} finally {
				out.close();
			}
			part.renameTo(kept);
		}
		return answer;
	}

	@NotNull
	@Override
	protected byte[] send(@NotNull String url, @NotNull JSONObject body) throws IOException {
		return NetworkRequests.http("POST", url, body.toString().getBytes("UTF-8"), "application/json", auth());
	}

	/**
	 * Null without a session, so http sends no Authorization header.
	 */
	private static String auth() {
		final Account.User user = Account.Connection.MANAGER.getUser();
		return user == null ? null : user.auth;
	}
}
