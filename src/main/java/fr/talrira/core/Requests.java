package fr.talrira.core;

import android.graphics.Bitmap;
import android.location.Location;

import fr.talrira.core.types.Item;
import fr.talrira.core.types.Listing;

import org.json.JSONObject;

/**
 * The requests a data source answers. Each request returns its id, and its result is posted as
 * the event that the given creator makes.
 */
public interface Requests {
	void cancelAllRequests();

	void cancelRequest(int requestId);

	<T extends Item.Detailed> int requestItem(@NotNull String source, String parentId, @NotNull String id,
			@NotNull Requests.ItemEventCreator<T> evtCreator);

	int requestFilteredListing(@NotNull String source, String parentId, @NotNull String id,
			@NotNull JSONObject filters, @NotNull Requests.ItemEventCreator<Listing.Detailed> evtCreator);

	/**
	 * Adds the page that starts at {@code start} to the listing, then runs the callback, on
	 * failure too.
	 */
	int requestPage(@NotNull String source, String parentId, @NotNull String id, int start,
			@NotNull JSONObject filters, Location location, Runnable callback);

	int requestSearchListing(@NotNull String source, String parentId, @NotNull String id, @NotNull String query,
			@NotNull Requests.ItemEventCreator<Listing.Detailed> evtCreator);

	int requestFilteredSearchListing(@NotNull String source, String parentId, @NotNull String id,
			@NotNull String query, @NotNull JSONObject filters, @NotNull Requests.ItemEventCreator<Listing.Detailed> evtCreator);

	int requestSearchPage(@NotNull String source, String parentId, @NotNull String id, @NotNull String query,
			int start, @NotNull JSONObject filters, Location location, Runnable callback);

	int requestWebBitmap(@NotNull String url, int width, int height, boolean crop);

	/**
	 * Fetches and scales an image, then posts the creator's event on the given bus.
	 */
	int requestWebBitmap(@NotNull String url, int width, int height, boolean crop, @NotNull Events eventBus,
			@NotNull Requests.EventCreator<Bitmap> evtCreator);

	int submitComment(@NotNull String fullId, @NotNull Item.Comment comment);

	int submitPicture(@NotNull String fullId, @NotNull String itemName, @NotNull String author, @NotNull byte[] bytes);

	/**
	 * Turns the outcome of a request into the event to post.
	 */
	interface EventCreator<T> {
		@NotNull
		Events.Event success(int requestId, @NotNull T item);

		@NotNull
		Events.Event failure(int requestId);
	}

	/**
	 * Turns the outcome of an item request into the event to post.
	 */
	interface ItemEventCreator<T extends Item.Detailed> {
		@NotNull
		Events.Event success(int requestId, @NotNull T item);

		@NotNull
		Events.Event failure(int requestId);
	}
}
