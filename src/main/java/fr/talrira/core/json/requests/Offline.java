package fr.talrira.core.json.requests;

import android.graphics.Bitmap;
import android.location.Location;

import fr.talrira.core.Events;
import fr.talrira.core.NotNull;
import fr.talrira.core.Requests;
import fr.talrira.core.types.Item;
import fr.talrira.core.types.Listing;

import org.json.JSONObject;

/**
 * Answers the requests from the data kept in the per-version folder of the files dir.
 */
public enum Offline implements Requests {
	DATA;

	/**
	 * Whether the kept data can answer requests.
	 */
	public boolean isAvailable() {
		throw new UnsupportedOperationException("[data]");
	}

	@Override
	public void cancelAllRequests() {
		throw new UnsupportedOperationException("[data]");
	}

	@Override
	public void cancelRequest(int requestId) {
		throw new UnsupportedOperationException("[data]");
	}

	@Override
	public <T extends Item.Detailed> int requestItem(@NotNull String source, String parentId, @NotNull String id,
			@NotNull Requests.ItemEventCreator<T> evtCreator) {
		throw new UnsupportedOperationException("[data]");
	}

	@Override
	public int requestFilteredListing(@NotNull String source, String parentId, @NotNull String id,
			@NotNull JSONObject filters, @NotNull Requests.ItemEventCreator<Listing.Detailed> evtCreator) {
		throw new UnsupportedOperationException("[data]");
	}

	@Override
	public int requestPage(@NotNull String source, String parentId, @NotNull String id, int start,
			@NotNull JSONObject filters, Location location, Runnable callback) {
		throw new UnsupportedOperationException("[data]");
	}

	@Override
	public int requestSearchListing(@NotNull String source, String parentId, @NotNull String id, @NotNull String query,
			@NotNull Requests.ItemEventCreator<Listing.Detailed> evtCreator) {
		throw new UnsupportedOperationException("[data]");
	}

	@Override
	public int requestFilteredSearchListing(@NotNull String source, String parentId, @NotNull String id,
			@NotNull String query, @NotNull JSONObject filters, @NotNull Requests.ItemEventCreator<Listing.Detailed> evtCreator) {
		throw new UnsupportedOperationException("[data]");
	}

	@Override
	public int requestSearchPage(@NotNull String source, String parentId, @NotNull String id, @NotNull String query,
			int start, @NotNull JSONObject filters, Location location, Runnable callback) {
		throw new UnsupportedOperationException("[data]");
	}

	@Override
	public int requestWebBitmap(@NotNull String url, int width, int height, boolean crop) {
		throw new UnsupportedOperationException("[data]");
	}

	@Override
	public int requestWebBitmap(@NotNull String url, int width, int height, boolean crop, @NotNull Events eventBus,
			@NotNull Requests.EventCreator<Bitmap> evtCreator) {
		throw new UnsupportedOperationException("[data]");
	}

	@Override
	public int submitComment(@NotNull String fullId, @NotNull Item.Comment comment) {
		throw new UnsupportedOperationException("[data]");
	}

	@Override
	public int submitPicture(@NotNull String fullId, @NotNull String itemName, @NotNull String author, @NotNull byte[] bytes) {
		throw new UnsupportedOperationException("[data]");
	}
}
