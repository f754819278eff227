/*
 * Runs the data requests. Each public method wraps its work in a Task and hands it to run(), which
 * takes a request id, marks it pending, and executes the task on NetworkRequests.EXECUTOR. The
 * task's event, or its failure event when it throws, is posted on its bus only if the id is still
 * pending, and done() runs afterwards. Item requests fetch the answer through the abstract load(),
 * parse it as JSON and build the item with ItemBuilder; page requests splice the built page into
 * the listing currently shown for that id. Bitmaps are decoded, scaled and kept in an LRU cache
 * keyed by URL and size.
 */
package fr.talrira.core.json.requests;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.util.Base64;
import android.util.LruCache;

import fr.talrira.core.App;
import fr.talrira.core.Events;
import fr.talrira.core.Locations;
import fr.talrira.core.NotNull;
import fr.talrira.core.Requests;
import fr.talrira.core.Version;
import fr.talrira.core.json.builders.ItemBuilder;
import fr.talrira.core.json.builders.ListingBuilder;
import fr.talrira.core.types.Item;
import fr.talrira.core.types.Listing;
import fr.talrira.core.types.People;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the three data sources share: each request runs on a background thread, reads the answer
 * that {@link #load} gives for its URL, builds the items and posts the creator's event on
 * Events.DATA. The sources differ only in where the answers come from.
 */
public abstract class JSONRequests implements Requests {
	/**
	 * Ids whose path equals this are handed to People.Data.MANAGER, except when this instance is a
	 * None.
	 */
	static final String PEOPLE_PATH = "/account_entries_people";
	/**
	 * Ids of requests neither finished nor cancelled. It is a concurrent set because the worker
	 * thread removes ids while callers cancel.
	 */
	private final Set<Integer> mPending = Collections.newSetFromMap(new ConcurrentHashMap<Integer, Boolean>());
	/**
	 * LruCache counts each entry as 1 by default, so at most 32 bitmaps are kept.
	 */
	private final LruCache<String, Bitmap> mBitmaps = new LruCache<>(32);

	/**
	 * Returns the answer to a request. The URL carries no location, so that it also names the kept
	 * answer; the location is the one of the request.
	 */
	@NotNull
	protected abstract byte[] load(@NotNull String url, Location location) throws IOException;

	/**
	 * Sends a body to the server. Only the online source can.
	 */
	@NotNull
	protected byte[] send(@NotNull String url, @NotNull JSONObject body) throws IOException {
		// Without an override this throws, so submitComment and submitPicture fail and, with no
		// bus and no failure event, post nothing.
		throw new IOException("No server to send to.");
	}

	/**
	 * The file that keeps the answer to a URL in the per-version folder.
	 */
	@NotNull
	static File keptFile(@NotNull String url) {
		// Any exception, including an unknown algorithm or encoding, becomes an
		// IllegalStateException.
		try {
			final StringBuilder name = new StringBuilder();
			// The name is the SHA-1 of the URL's UTF-8 bytes, so the same URL always maps to the
			// same file.
			for (byte b : MessageDigest.getInstance("SHA-1").digest(url.getBytes("UTF-8"))) {
				// %02x applied to a byte prints two hex digits even for negative bytes, so -1
				// gives "ff" and the name is 40 characters.
				name.append(String.format("%02x", b));
			}
			return new File(keptFolder(), name.toString());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@NotNull
	static File keptFolder() {
		// One folder per Version.CURRENT.number, so answers kept under one version number are not
		// read under another.
		return new File(App.get().getFilesDir(), "v" + Version.CURRENT.number);
	}

	@Override
	public void cancelAllRequests() {
		// Running tasks still finish and still call done(), but they post nothing.
		mPending.clear();
	}

	@Override
	public void cancelRequest(int requestId) {
		mPending.remove(requestId);
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T extends Item.Detailed> int requestItem(@NotNull String source, String parentId, @NotNull String id,
			@NotNull final Requests.ItemEventCreator<T> evtCreator) {
		// path() drops the source prefix, so "src:/account_entries_people" matches.
		if (PEOPLE_PATH.equals(path(id)) && !(this instanceof None)) {
			// The caller's creator is cast through a wildcard and so must accept a
			// Listing.Detailed.
			return People.Data.MANAGER.request(PEOPLE_PATH, true,
					(Requests.ItemEventCreator<Listing.Detailed>) (Requests.ItemEventCreator<?>) evtCreator);
		}
		// No query and empty filters, so the URL gets neither a query nor a filters parameter.
		return requestItem(source, parentId, id, null, new JSONObject(), evtCreator);
	}

	@Override
	public int requestFilteredListing(@NotNull String source, String parentId, @NotNull String id,
			@NotNull JSONObject filters, @NotNull Requests.ItemEventCreator<Listing.Detailed> evtCreator) {
		return requestItem(source, parentId, id, null, filters, evtCreator);
	}

	@Override
	public int requestSearchListing(@NotNull String source, String parentId, @NotNull String id, @NotNull String query,
			@NotNull Requests.ItemEventCreator<Listing.Detailed> evtCreator) {
		return requestItem(source, parentId, id, query, new JSONObject(), evtCreator);
	}

	@Override
	public int requestFilteredSearchListing(@NotNull String source, String parentId, @NotNull String id,
			@NotNull String query, @NotNull JSONObject filters, @NotNull Requests.ItemEventCreator<Listing.Detailed> evtCreator) {
		return requestItem(source, parentId, id, query, filters, evtCreator);
	}

	@Override
	public int requestPage(@NotNull String source, String parentId, @NotNull String id, int start,
			@NotNull JSONObject filters, Location location, Runnable callback) {
		return requestPage(source, parentId, id, null, start, filters, location, callback);
	}

	@Override
	public int requestSearchPage(@NotNull String source, String parentId, @NotNull String id, @NotNull String query,
			int start, @NotNull JSONObject filters, Location location, Runnable callback) {
		return requestPage(source, parentId, id, query, start, filters, location, callback);
	}

	@Override
	public int requestWebBitmap(@NotNull String url, int width, int height, boolean crop) {
		return requestWebBitmap(url, width, height, crop, null, null);
	}

	@Override
	public int requestWebBitmap(@NotNull final String url, final int width, final int height, final boolean crop,
			final Events eventBus, final Requests.EventCreator<Bitmap> evtCreator) {
		return run(new Task(eventBus) {
			@Override
			Events.Event run(int requestId) throws Exception {
				// The key includes size and crop; for example "u#100x50c" and "u#100x50" are
				// cached separately.
				final String key = url + "#" + width + "x" + height + (crop ? "c" : "");
				Bitmap bitmap = mBitmaps.get(key);
				if (bitmap == null) {
					// Loaded without a location. scale throws IOException for data that is not an
					// image, which turns into the failure event.
					bitmap = scale(load(url, null), width, height, crop);
					mBitmaps.put(key, bitmap);
				}
				// With no creator the event is null and nothing is posted, but the bitmap is still
				// cached.
				return evtCreator == null ? null : evtCreator.success(requestId, bitmap);
			}

			@Override
			Events.Event failure(int requestId) {
				return evtCreator == null ? null : evtCreator.failure(requestId);
			}
		});
	}

	@Override
	public int submitComment(@NotNull final String fullId, @NotNull final Item.Comment comment) {
		return run(new Task(null) {
			@Override
			Events.Event run(int requestId) throws Exception {
				// The server's answer is ignored and, with no bus, no event is posted either way.
				send(App.API.getServer() + "/comments", new JSONObject().put("id", fullId)
						.put("author", comment.getAuthor()).put("text", comment.getText()));
				return null;
			}
		});
	}

	@Override
	public int submitPicture(@NotNull final String fullId, @NotNull final String itemName, @NotNull final String author,
			@NotNull final byte[] bytes) {
		return run(new Task(null) {
			@Override
			Events.Event run(int requestId) throws Exception {
				send(App.API.getServer() + "/pictures", new JSONObject().put("id", fullId).put("name", itemName)
						.put("author", author).put("picture", Base64.encodeToString(bytes, Base64.NO_WRAP)));
				return null;
			}
		});
	}

	private <T extends Item.Detailed> int requestItem(@NotNull final String source, final String parentId,
			@NotNull final String id, final String query, @NotNull final JSONObject filters,
			@NotNull final Requests.ItemEventCreator<T> evtCreator) {
		// The location is read on the calling thread when the request is made, and is used both
		// for load and for building.
		final Location location = Locations.LISTENER.getLocationOrOverride();
		return run(new Task(Events.DATA) {
			@Override
			@SuppressWarnings("unchecked")
			Events.Event run(int requestId) throws Exception {
				final Item.Detailed item = build(source, parentId, url(id, 0, query, filters), location);
				if (item instanceof ListingBuilder.Built) {
					((ListingBuilder.Built) item).show();
				}
				// Any exception from load, parsing or building makes run() use failure instead.
				return evtCreator.success(requestId, (T) item);
			}

			@Override
			Events.Event failure(int requestId) {
				return evtCreator.failure(requestId);
			}
		});
	}

	/**
	 * The page replaces the pages of the shown listing from the one that holds item number start,
	 * so the next page is appended and start 0 reloads the listing. The callback runs either way.
	 */
	private int requestPage(@NotNull final String source, final String parentId, @NotNull final String id,
			final String query, final int start, @NotNull final JSONObject filters, final Location location,
			final Runnable callback) {
		return run(new Task(null) {
			@Override
			Events.Event run(int requestId) throws Exception {
				// Finds the first page that holds item number start. With pages of 20 and 20
				// items, start 20 keeps page 0 and replaces page 1, start 40 keeps both and
				// appends, and start 0 replaces all. A start past the end appends.
				final Item.Detailed page = build(source, parentId, url(id, start, query, filters), location);
				final Listing.Detailed listing = ListingBuilder.Built.shown(id);
				// With no listing shown for this id, or an answer that is not a listing, the page
				// is dropped.
				if (listing != null && page instanceof Listing.Detailed) {
					int firstPage = 0;
					for (int count = 0; firstPage < listing.getPages().size() && count < start; firstPage++) {
						count += listing.getPages().get(firstPage).getCount();
					}
					listing.replacePages(firstPage, (Listing.Detailed) page);
				}
				// No event; the callback in done() is the only signal.
				return null;
			}

			@Override
			void done() {
				// done() runs after success, failure and cancellation alike.
				if (callback != null) {
					callback.run();
				}
			}
		});
	}

	@NotNull
	private Item.Detailed build(@NotNull String source, String parentId, @NotNull String url, Location location)
			throws IOException, JSONException {
		// The answer is decoded as UTF-8; text that is not a JSON object throws JSONException.
		return ItemBuilder.build(source, parentId, new JSONObject(new String(load(url, location), "UTF-8")), location);
	}

	/**
	 * The request's URL. It names the answer, so it holds no location.
	 */
	@NotNull
	private static String url(@NotNull String fullId, int start, String query, @NotNull JSONObject filters)
			throws UnsupportedEncodingException {
		// For example, "src:/a b" with start 20 and query "x" gives server +
		// "/items?id=%2Fa+b&start=20&query=x", because URLEncoder also encodes the slash.
		final StringBuilder url = new StringBuilder(App.API.getServer()).append("/items?id=")
				.append(URLEncoder.encode(path(fullId), "UTF-8"));
		if (start > 0) {
			url.append("&start=").append(start);
		}
		if (query != null) {
			url.append("&query=").append(URLEncoder.encode(query, "UTF-8"));
		}
		if (filters.length() > 0) {
			url.append("&filters=").append(URLEncoder.encode(filters.toString(), "UTF-8"));
		}
		return url.toString();
	}

	/**
	 * "source:/path" gives "/path".
	 */
	@NotNull
	static String path(@NotNull String fullId) {
		// Without a colon, indexOf gives -1, so the whole string is returned.
		return fullId.substring(fullId.indexOf(':') + 1);
	}

	/**
	 * Decodes the image at about the size asked, then scales it to fit in width x height, or to
	 * fill it and crops the middle when crop is set. A size of 0 or less leaves that side free.
	 */
	@NotNull
	static Bitmap scale(@NotNull byte[] bytes, int width, int height, boolean crop) throws IOException {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// The bounds-only pass reads the image size without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			throw new IOException("Not an image.");
		}
		final int bw = options.outWidth, bh = options.outHeight;
		// For a 400x200 image asked at 100x100, sx is 0.25 and sy is 0.5. Fitting takes 0.25,
		// giving 100x50; cropping takes 0.5, giving 200x100.
		final float sx = width > 0 ? (float) width / bw : Float.NaN;
		final float sy = height > 0 ? (float) height / bh : Float.NaN;
		float s = Float.isNaN(sx) ? sy : Float.isNaN(sy) ? sx : crop ? Math.max(sx, sy) : Math.min(sx, sy);
		if (Float.isNaN(s)) {
			s = 1;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = 1;
		// Takes the largest power of two whose double times s is at most 1. For s 0.25 that gives
		// inSampleSize 4, so the decode is about 100x50. With s of 1 or more it stays at 1.
		while (options.inSampleSize * 2 * s <= 1) {
			options.inSampleSize *= 2;
		}
		final Bitmap decoded = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
		// The target size is computed from the original bounds, because sampling only approximates
		// the size. Each side is at least 1 pixel.
		final int w = Math.max(1, Math.round(bw * s)), h = Math.max(1, Math.round(bh * s));
		final Bitmap scaled = Bitmap.createScaledBitmap(decoded, w, h, true);
		// Cropping needs both sides; with one side free the scaled image is returned whole.
		if (!crop || width <= 0 || height <= 0) {
			return scaled;
		}
		// Centred crop: the 200x100 example starts at x 50, y 0 and keeps 100x100.
		return Bitmap.createBitmap(scaled, (w - Math.min(w, width)) / 2, (h - Math.min(h, height)) / 2,
				Math.min(w, width), Math.min(h, height));
	}

	private int run(@NotNull final Task task) {
		final int requestId = SpecialRequests.ALLSHEETS.nextRequestId();
		// The id is added before execution so the task finds itself pending, and it is returned so
		// callers can cancel.
		mPending.add(requestId);
		NetworkRequests.EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				Events.Event event;
				try {
					event = task.run(requestId);
				} catch (Exception e) {
					// Only Exception is caught; other Throwables escape, so neither the event is
					// posted nor done() run.
					event = task.failure(requestId);
				}
				// A cancelled request posts nothing.
				if (mPending.remove(requestId) && event != null) {
					task.bus.post(event);
				}
				task.done();
			}
		});
		return requestId;
	}

	/**
	 * One request: its work, its failure event and the bus that gets them.
	 */
	private abstract static class Task {
		/**
		 * Null for requests that never post.
		 */
		final Events bus;

		Task(Events bus) {
			this.bus = bus;
		}

		abstract Events.Event run(int requestId) throws Exception;

		/**
		 * By default there is no failure event, so nothing is posted when run throws.
		 */
		Events.Event failure(int requestId) {
			return null;
		}

		void done() {
		}
	}
}
