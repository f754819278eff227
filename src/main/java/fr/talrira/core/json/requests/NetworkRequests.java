package fr.talrira.core.json.requests;

import fr.talrira.core.Events;
import fr.talrira.core.NotNull;
import fr.talrira.core.Requests;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * JSON requests sent straight to the server. Each runs on a background thread with the auth in a
 * header; the parser's result becomes the creator's success event, and any error or non-2xx
 * answer its failure event, both posted on Events.DATA.
 */
public enum NetworkRequests {
	/** Answers are not kept. */
	NOT_CACHED;

	static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
	private static final int TIMEOUT_MS = 15000;

	/**
	 * @param multipartData a multipart/form-data body, or null
	 * @param boundary the boundary of multipartData, or null
	 * @param auth the session token of the user, or null
	 * @param requestId the id passed to the parser and the creator
	 */
	public <T> void getJSON(@NotNull String url, byte[] multipartData, String boundary, String auth,
			@NotNull JSONParser<T> parser, @NotNull Requests.EventCreator<T> evtCreator, int requestId) {
		send("GET", url, multipartData, boundary, null, auth, parser, evtCreator, requestId, false);
	}

	/**
	 * Sends either multipartData with its boundary, or a JSON body.
	 *
	 * @param jsonBody the UTF-8 bytes of a JSON body, or null
	 * @param retryable whether the request is sent once more after a network error (false for a
	 *            POST that creates an object)
	 */
	public <T> void postJSON(@NotNull String url, byte[] multipartData, String boundary, byte[] jsonBody, String auth,
			@NotNull JSONParser<T> parser, @NotNull Requests.EventCreator<T> evtCreator, int requestId,
			boolean retryable) {
		send("POST", url, multipartData, boundary, jsonBody, auth, parser, evtCreator, requestId, retryable);
	}

	/**
	 * Like {@link #postJSON} with the PUT method.
	 */
	public <T> void putJSON(@NotNull String url, byte[] multipartData, String boundary, byte[] jsonBody, String auth,
			@NotNull JSONParser<T> parser, @NotNull Requests.EventCreator<T> evtCreator, int requestId,
			boolean retryable) {
		send("PUT", url, multipartData, boundary, jsonBody, auth, parser, evtCreator, requestId, retryable);
	}

	private <T> void send(final String method, final String url, final byte[] multipartData, final String boundary,
			final byte[] jsonBody, final String auth, final JSONParser<T> parser,
			final Requests.EventCreator<T> evtCreator, final int requestId, final boolean retryable) {
		final byte[] body = multipartData != null ? multipartData : jsonBody;
		final String type = multipartData != null ? "multipart/form-data; boundary=" + boundary : "application/json";
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				Events.Event event;
				try {
					byte[] answer;
					try {
						answer = http(method, url, body, type, auth);
					} catch (HttpException e) {
						throw e;
					} catch (IOException e) {
						if (!retryable) {
							throw e;
						}
						answer = http(method, url, body, type, auth);
					}
					event = evtCreator.success(requestId, parser.parse(new JSONObject(new String(answer, "UTF-8")), requestId));
				} catch (Exception e) {
					event = evtCreator.failure(requestId);
				}
				if (event != null) {
					Events.DATA.post(event);
				}
			}
		});
	}

	/**
	 * Sends one request and returns the body of a 2xx answer.
	 *
	 * @throws HttpException for an answer outside 2xx
	 */
	@NotNull
	public static byte[] http(@NotNull String method, @NotNull String url, byte[] body, String contentType, String auth)
			throws IOException {
		final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			connection.setRequestMethod(method);
			if (auth != null) {
				connection.setRequestProperty("Authorization", auth);
			}
			if (body != null) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", contentType);
				connection.setFixedLengthStreamingMode(body.length);
				final OutputStream out = connection.getOutputStream();
				out.write(body);
				out.close();
			}
			final int code = connection.getResponseCode();
			if (code < 200 || code >= 300) {
				throw new HttpException(code);
			}
			return readAll(connection.getInputStream());
		} finally {
			connection.disconnect();
		}
	}

	@NotNull
	static byte[] readAll(@NotNull InputStream in) throws IOException {
		try {
			final ByteArrayOutputStream out = new ByteArrayOutputStream();
			final byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	/**
	 * An answer outside 2xx.
	 */
	public static final class HttpException extends IOException {
		public final int code;

		public HttpException(int code) {
			super("HTTP " + code);
			this.code = code;
		}
	}
}
