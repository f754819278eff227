package fr.talrira.core.json.requests;

import fr.talrira.core.NotNull;
import fr.talrira.core.Requests;

/**
 * JSON requests sent straight to the server. Each runs on a background thread with the auth in a
 * header; the parser's result becomes the creator's success event, and any error or non-2xx
 * answer its failure event, both posted on Events.DATA.
 */
public enum NetworkRequests {
	/** Answers are not kept. */
	NOT_CACHED;

	/**
	 * @param multipartData a multipart/form-data body, or null
	 * @param boundary the boundary of multipartData, or null
	 * @param auth the session token of the user, or null
	 * @param requestId the id passed to the parser and the creator
	 */
	public <T> void getJSON(@NotNull String url, byte[] multipartData, String boundary, String auth,
			@NotNull JSONParser<T> parser, @NotNull Requests.EventCreator<T> evtCreator, int requestId) {
		throw new UnsupportedOperationException("[data]");
	}

	/**
	 * Sends either multipartData with its boundary, or a JSON body.
	 *
	 * @param jsonBody the UTF-8 bytes of a JSON body, or null
	 * @param retryable whether the request may be sent again after a network error (false for a
	 *            POST that creates an object)
	 */
	public <T> void postJSON(@NotNull String url, byte[] multipartData, String boundary, byte[] jsonBody, String auth,
			@NotNull JSONParser<T> parser, @NotNull Requests.EventCreator<T> evtCreator, int requestId,
			boolean retryable) {
		throw new UnsupportedOperationException("[data]");
	}

	/**
	 * Like {@link #postJSON} with the PUT method.
	 */
	public <T> void putJSON(@NotNull String url, byte[] multipartData, String boundary, byte[] jsonBody, String auth,
			@NotNull JSONParser<T> parser, @NotNull Requests.EventCreator<T> evtCreator, int requestId,
			boolean retryable) {
		throw new UnsupportedOperationException("[data]");
	}
}
