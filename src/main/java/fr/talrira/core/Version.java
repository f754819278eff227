/*
 * Acts as the single process-wide entry point for data requests, forwarding each Requests call to
 * whichever source mRequests holds, which starts as Offline.DATA. start() registers the enum on
 * Events.MAIN. An OfflineStartedEvent then chooses online, offline or none from availability and
 * connectivity, and posts that choice followed by a StartupEvent. The choice handler cancels
 * everything pending on the old source, swaps the delegate and sets mReady, which releases item
 * requests deferred before then. On startup, when no directory named after this version number
 * exists, directories of other versions are queued for recursive deletion.
 */
package fr.talrira.core;

import android.graphics.Bitmap;
import android.location.Location;

import fr.talrira.core.json.builders.WebBuilder;
import fr.talrira.core.json.requests.None;
import fr.talrira.core.json.requests.Offline;
import fr.talrira.core.json.requests.Online;
import fr.talrira.core.types.Item;
import fr.talrira.core.types.Listing;
import fr.talrira.core.types.Web;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public enum Version implements Requests {
	CURRENT;
	/**
	 * Stays false until the first data source choice arrives; only requestItem consults it, while
	 * the other request methods forward to the current delegate at once.
	 */
	private AtomicBoolean mReady = new AtomicBoolean(false);
	/**
	 * Names the per-version directory checked on startup, "v74" under the app files directory.
	 */
	public final int number = 74;
	private Requests mRequests = Offline.DATA;
	@NotNull
	public Requests getDelegate() {
		return mRequests;
	}
	/**
	 * A second call throws rather than registering the enum again.
	 */
	public void start() {
		if (Events.MAIN.isRegistered(this)) {
			throw new IllegalStateException("Already started.");
		}
		Events.MAIN.register(this);
	}
	/**
	 * Builds a web item from its arguments alone: both display flags are fixed to the string "NO"
	 * while needs_account stays a boolean, and the JSON goes to the prebuilt web builder with a
	 * null last argument.
	 */
	public Web.Prebuilt createWeb(@NotNull String source, String parentId, @NotNull String id, @NotNull String name,
			@NotNull String url, boolean needsAccount) {
		JSONObject json = new JSONObject();
		try {
			json.put("can_display_as_menu", "NO");
			json.put("available_offline", "NO");
			json.put("name", name);
			json.put("type", "web");
			json.put("needs_account", needsAccount);
			json.put("id", id);
			json.put("url", url);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		return new WebBuilder.Prebuilt(source, parentId, json, null);
	}
	@Override
	public void cancelAllRequests() {
		mRequests.cancelAllRequests();
	}
	@Override
	public void cancelRequest(int requestId) {
		mRequests.cancelRequest(requestId);
	}
	@Override
	public <T extends Item.Detailed> int requestItem(@NotNull String source, String parentId, @NotNull String id,
			@NotNull Requests.ItemEventCreator<T> evtCreator) {
		// Before a source is chosen, the request is posted as an event and 0 is returned in place
		// of a request id, because the real id only exists once the deferred handler issues it.
		if (mReady.get()) {
			return mRequests.requestItem(source, parentId, id, evtCreator);
		} else {
			// Defer the request until a data source has been selected
			Events.MAIN.post(new RequestItemWhenReadyEvent<>(source, parentId, id, evtCreator));
			return 0;
		}
	}
	@Override
	public int requestFilteredListing(@NotNull String source, String parentId, @NotNull String id,
			@NotNull JSONObject filters, @NotNull Requests.ItemEventCreator<Listing.Detailed> evtCreator) {
		return mRequests.requestFilteredListing(source, parentId, id, filters, evtCreator);
	}
	@Override
	public int requestPage(@NotNull String source, String parentId, @NotNull String id, int start,
			@NotNull JSONObject filters, Location location, Runnable callback) {
		return mRequests.requestPage(source, parentId, id, start, filters, location, callback);
	}
	@Override
	public int requestSearchListing(@NotNull String source, String parentId, @NotNull String id, @NotNull String query,
			@NotNull Requests.ItemEventCreator<Listing.Detailed> evtCreator) {
		return mRequests.requestSearchListing(source, parentId, id, query, evtCreator);
	}
	@Override
	public int requestFilteredSearchListing(@NotNull String source, String parentId, @NotNull String id,
			@NotNull String query, @NotNull JSONObject filters, @NotNull Requests.ItemEventCreator<Listing.Detailed> evtCreator) {
		return mRequests.requestFilteredSearchListing(source, parentId, id, query, filters, evtCreator);
	}
	@Override
	public int requestSearchPage(@NotNull String source, String parentId, @NotNull String id, @NotNull String query,
			int start, @NotNull JSONObject filters, Location location, Runnable callback) {
		return mRequests.requestSearchPage(source, parentId, id, query, start, filters, location, callback);
	}
	@Override
	public int requestWebBitmap(@NotNull String url, int width, int height, boolean crop) {
		return mRequests.requestWebBitmap(url, width, height, crop);
	}
	@Override
	public int requestWebBitmap(@NotNull String url, int width, int height, boolean crop, @NotNull Events eventBus,
			@NotNull Requests.EventCreator<Bitmap> evtCreator) {
		return mRequests.requestWebBitmap(url, width, height, crop, eventBus, evtCreator);
	}
	@Override
	public int submitComment(@NotNull String fullId, @NotNull Item.Comment comment) {
		return mRequests.submitComment(fullId, comment);
	}
	@Override
	public int submitPicture(@NotNull String fullId, @NotNull String itemName, @NotNull String author, @NotNull byte[] bytes) {
		return mRequests.submitPicture(fullId, itemName, author, bytes);
	}
	private boolean firstLaunch() {
		final File filesDir = App.get().getFilesDir();
		assert filesDir != null;
		// Only the presence of this directory is checked; nothing here creates it.
		File f = new File(filesDir, "v" + number + "/");
		return !f.exists();
	}
	private void cleanupOnFirstLaunch() {
		File filesDir = App.get().getFilesDir();
		assert filesDir != null;
		File[] files = filesDir.listFiles();
		assert files != null;
		for (File f : files) {
			// matches needs the whole name to fit, so "v73" qualifies but "v73-old" or "video" do
			// not; each hit is deleted through its own event rather than inline.
			if (f != null && f.isDirectory() && f.canWrite() && f.getName().matches("v[0-9]{1,6}")) {
				Events.MAIN.post(new DeleteFileRequestEvent(f));
			}
		}
	}
	private void delete(File fileOrDirectory) {
		if (fileOrDirectory != null) {
			// Children go first because File.delete fails on a directory that is not empty; failed
			// deletions are ignored.
			if (fileOrDirectory.isDirectory()) {
				File[] files = fileOrDirectory.listFiles();
				assert files != null;
				for (File child : files) {
					delete(child);
				}
			}
			fileOrDirectory.delete();
		}
	}
	@SuppressWarnings("unused")
    public void onEventBackgroundThread(@NotNull Version.OfflineStartedEvent event) {
		// Online is chosen only with both an available online source and a connection; otherwise
		// offline is used if available, else the None source.
		if (Online.DATA.isAvailable() && ConnectivityReceiver.Connectivity.MANAGER.isConnected()) {
			Events.MAIN.post(Events.Sticky.DataSourceSelectionEvent.ONLINE);
		} else if (Offline.DATA.isAvailable()) {
			Events.MAIN.post(Events.Sticky.DataSourceSelectionEvent.OFFLINE);
		} else {
			Events.MAIN.post(Events.Sticky.DataSourceSelectionEvent.NONE);
		}
		// Posted after the choice, so first-launch cleanup is triggered only once a source event
		// has been queued.
		Events.MAIN.post(Version.StartupEvent.INSTANCE);
	}
	@SuppressWarnings("unused")
    public void onEventAsync(@NotNull Version.StartupEvent event) {
		final boolean firstLaunch = firstLaunch();
		if (firstLaunch) {
			cleanupOnFirstLaunch();
		}
	}
	@SuppressWarnings("unused")
    public void onEventMainThread(@NotNull Events.Sticky.DataSourceSelectionEvent event) {
		// The event is removed from the bus before acting on it, then pending requests on the
		// outgoing source are cancelled before it is replaced.
		Events.MAIN.remove(event);
		mRequests.cancelAllRequests();
		switch (event) {
			case NONE:
				mRequests = None.DATA;
				break;
			case OFFLINE:
				mRequests = Offline.DATA;
				break;
			case ONLINE:
				mRequests = Online.DATA;
				break;
		}
		// Set last so a deferred request polling waitUntilReady reaches the newly chosen delegate,
		// not the initial Offline.DATA.
		mReady.set(true);
	}
	public static final class DeleteFileRequestEvent implements Events.Event {
		public final File file;
		public DeleteFileRequestEvent(File f) {
			file = f;
		}
	}
	@SuppressWarnings("unused")
    public void onEventAsync(@NotNull Version.DeleteFileRequestEvent event) {
		delete(event.file);
	}
	private void waitUntilReady() {
		// Polls every 250 ms; interrupts are swallowed, so the loop exits only once mReady is
		// true.
		while (!mReady.get()) {
			try {
				Thread.sleep(250);
			} catch (InterruptedException e) {
			}
		}
	}
	@SuppressWarnings("unused")
    public void onEventAsync(@NotNull Version.RequestItemWhenReadyEvent<? extends Item.Detailed> event) {
		waitUntilReady();
		// The request id returned here is dropped, as the caller already received 0.
		mRequests.requestItem(event.source, event.parentId, event.id, event.evtCreator);
	}
	/**
	 * Carries the arguments of a requestItem call across the event bus until a data source is
	 * ready.
	 */
	private static class RequestItemWhenReadyEvent<T extends Item.Detailed> implements Events.Event {
		public final String source;
		public final String parentId;
		public final String id;
		public final Requests.ItemEventCreator<T> evtCreator;
		public RequestItemWhenReadyEvent(@NotNull String source, String parentId, @NotNull String id,
				@NotNull Requests.ItemEventCreator<T> evtCreator) {
			this.source = source;
			this.parentId = parentId;
			this.id = id;
			this.evtCreator = evtCreator;
		}
	}
	/**
	 * Single-value marker events: OfflineStartedEvent triggers source selection and StartupEvent
	 * triggers version cleanup.
	 */
	public enum OfflineStartedEvent implements Events.Event {
		INSTANCE
	}
	public enum StartupEvent implements Events.Event {
		INSTANCE
	}
}
