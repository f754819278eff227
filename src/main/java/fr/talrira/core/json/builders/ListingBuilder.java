package fr.talrira.core.json.builders;

import android.location.Location;
import android.os.Bundle;

import fr.talrira.core.Locations;
import fr.talrira.core.NotNull;
import fr.talrira.core.Version;
import fr.talrira.core.types.Item;
import fr.talrira.core.types.Listing;
import fr.talrira.core.types.Search;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds listings and searches from JSON, and keeps the listing that the view shows for each
 * full id.
 */
public final class ListingBuilder {
	private static final String STATE = "STATE";

	private ListingBuilder() {
	}

	/**
	 * A listing built from an answer; its first page is the answer's "items", and later pages are
	 * added to it. It bundles the answers of its pages, its count, has_more and facets.
	 */
	public static class Built extends ItemBuilder.JsonDetailed implements Listing.Detailed {
		private static final Map<String, WeakReference<Built>> SHOWN =
				Collections.synchronizedMap(new HashMap<String, WeakReference<Built>>());
		/**
		 * The names of the displays in the JSON, in the order of Listing.Detailed.Display.
		 */
		private static final List<String> DISPLAYS = Arrays.asList("list", "grid", "map", "ar");

		private final List<Listing.Detailed.Page> mPages = new CopyOnWriteArrayList<>();
		private volatile int mCount;
		private volatile boolean mHasMore;
		private volatile List<JsonFacet> mFacets;
		private volatile Map<String, Locations.Coordinates> mCoordinates;

		Built(@NotNull String source, String parentId, @NotNull JSONObject json, Location requestLocation)
				throws JSONException {
			super(source, parentId, json, requestLocation);
			final JsonPage page = new JsonPage(source, getFullId(), json);
			mPages.add(page);
			mCount = json.optInt("count", page.getCount());
			mHasMore = page.mHasMore;
			mFacets = facets(json.optJSONArray("facets"));
			index();
		}

		/**
		 * The listing that the view shows for this full id, or null.
		 */
		public static Listing.Detailed shown(@NotNull String fullId) {
			final WeakReference<Built> reference = SHOWN.get(fullId);
			return reference == null ? null : reference.get();
		}

		/**
		 * Makes this the listing that the view shows for its full id: pages asked later go to it.
		 */
		public void show() {
			SHOWN.put(getFullId(), new WeakReference<>(this));
		}

		@Override
		public Location getRequestLocation() {
			return mLocation;
		}

		@Override
		public Listing.Detailed.Display getDefaultDisplay() {
			return defaultDisplay(mJson);
		}

		/**
		 * The display that "default_display" names, or null.
		 */
		static Listing.Detailed.Display defaultDisplay(@NotNull JSONObject json) {
			final int display = DISPLAYS.indexOf(json.optString("default_display"));
			return display < 0 ? null : Listing.Detailed.Display.values()[display];
		}

		/**
		 * Whether "display" names the display; without "display", the listing is a list only.
		 */
		static boolean displays(@NotNull JSONObject json, @NotNull String display) {
			final JSONArray displays = json.optJSONArray("display");
			if (displays == null) {
				return "list".equals(display);
			}
			for (int i = 0; i < displays.length(); i++) {
				if (display.equals(displays.optString(i))) {
					return true;
				}
			}
			return false;
		}

		@Override
		public boolean displayList() {
			return displays(mJson, "list");
		}

		@Override
		public boolean displayGrid() {
			return displays(mJson, "grid");
		}

		@Override
		public boolean displayMap() {
			return displays(mJson, "map");
		}

		@Override
		public boolean displayAugmentedReality() {
			return displays(mJson, "ar");
		}

		@Override
		public boolean displaySelectionByDefault() {
			return mJson.optBoolean("selection_by_default");
		}

		@Override
		public int getCount() {
			return mCount;
		}

		@Override
		public boolean isSinglePage() {
			return mPages.size() == 1 && !mHasMore;
		}

		@NotNull
		@Override
		public List<Listing.Detailed.Page> getPages() {
			return Collections.unmodifiableList(mPages);
		}

		/**
		 * Appends the page; a page built from JSON also gives its has_more.
		 */
		@Override
		public void addPage(@NotNull Listing.Detailed.Page page) {
			synchronized (mPages) {
				mPages.add(page);
			}
			if (page instanceof JsonPage) {
				mHasMore = ((JsonPage) page).mHasMore;
			}
			index();
		}

		/**
		 * Keeps the pages before firstPage, appends the updated listing's pages, takes its count,
		 * has_more and facets, and makes this the listing shown for its full id.
		 */
		@Override
		public void replacePages(int firstPage, @NotNull Listing.Detailed updatedListing) {
			final List<JsonFacet> facets = new ArrayList<>();
			for (Listing.Detailed.Facet facet : updatedListing.getFacets()) {
				if (facet instanceof JsonFacet) {
					facets.add((JsonFacet) facet);
				}
			}
			synchronized (mPages) {
				final int size = mPages.size();
				mPages.subList(Math.max(0, Math.min(firstPage, size)), size).clear();
				mPages.addAll(updatedListing.getPages());
			}
			mCount = updatedListing.getCount();
			mHasMore = updatedListing.hasMore();
			mFacets = facets;
			index();
			show();
		}

		@Override
		public boolean hasMore() {
			return mHasMore;
		}

		@NotNull
		@Override
		public List<Listing.Detailed.Facet> getFacets() {
			return Collections.<Listing.Detailed.Facet>unmodifiableList(mFacets);
		}

		@Override
		public void revertFacets() {
			for (JsonFacet facet : mFacets) {
				facet.mValue = facet.answerValue();
			}
		}

		/**
		 * Full id to coordinates, for every overview of every page that has coordinates.
		 */
		@NotNull
		@Override
		public Map<String, Locations.Coordinates> getAllCoordinates() {
			return mCoordinates;
		}

		/**
		 * Shows this listing and asks for its first page with the current facet values; the page
		 * replaces the loaded ones.
		 */
		@Override
		public void update() {
			final JSONObject filters = new JSONObject();
			for (JsonFacet facet : mFacets) {
				facet.writeValue(filters);
			}
			show();
			Version.CURRENT.requestPage(getSource(), getParentId(), getFullId(), 0, filters, mLocation, null);
		}

		private void index() {
			final Map<String, Locations.Coordinates> coordinates = new LinkedHashMap<>();
			for (Listing.Detailed.Page page : mPages) {
				for (Item.Overview overview : page.getContent()) {
					final float latitude = overview.getLatitude();
					final float longitude = overview.getLongitude();
					if (overview.getFullId() != null && !Float.isNaN(latitude) && !Float.isNaN(longitude)) {
						coordinates.put(overview.getFullId(), new Locations.Coordinates(latitude, longitude));
					}
				}
			}
			mCoordinates = Collections.unmodifiableMap(coordinates);
		}

		@NotNull
		@Override
		public Bundle toBundle() {
			final Bundle bundle = super.toBundle();
			try {
				final JSONArray pages = new JSONArray();
				for (Listing.Detailed.Page page : mPages) {
					if (page instanceof JsonPage) {
						pages.put(((JsonPage) page).mJson);
					}
				}
				final JSONArray facets = new JSONArray();
				final JSONArray values = new JSONArray();
				for (JsonFacet facet : mFacets) {
					facets.put(facet.mJson);
					values.put(facet.mValue == null ? JSONObject.NULL : facet.mValue);
				}
				bundle.putString(STATE, new JSONObject().put("pages", pages).put("count", mCount)
						.put("has_more", mHasMore).put("facets", facets).put("values", values).toString());
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
			return bundle;
		}

		/**
		 * Rebuilds a listing or search from toBundle's bundle: its answer, then the pages, count,
		 * has_more and facets it had.
		 */
		@NotNull
		static Built restore(@NotNull Bundle bundle, boolean search) {
			try {
				final String source = bundle.getString(ItemBuilder.SOURCE);
				final String parentId = bundle.getString(ItemBuilder.PARENT_ID);
				final JSONObject json = ItemBuilder.json(bundle);
				final Location location = ItemBuilder.location(bundle);
				final Built listing = search ? new BuiltSearch(source, parentId, json, location)
						: new Built(source, parentId, json, location);
				final JSONObject state = new JSONObject(bundle.getString(STATE));
				final JSONArray pages = state.getJSONArray("pages");
				final List<Listing.Detailed.Page> restored = new ArrayList<>();
				for (int i = 0; i < pages.length(); i++) {
					restored.add(new JsonPage(source, listing.getFullId(), pages.getJSONObject(i)));
				}
				listing.mPages.clear();
				listing.mPages.addAll(restored);
				listing.mCount = state.getInt("count");
				listing.mHasMore = state.getBoolean("has_more");
				final List<JsonFacet> facets = facets(state.getJSONArray("facets"));
				final JSONArray values = state.getJSONArray("values");
				for (int i = 0; i < facets.size(); i++) {
					facets.get(i).mValue = values.isNull(i) ? null : values.get(i);
				}
				listing.mFacets = facets;
				listing.index();
				return listing;
			} catch (JSONException | NullPointerException e) {
				throw new IllegalArgumentException(e);
			}
		}

		@NotNull
		public static Built fromBundle(@NotNull Bundle bundle) {
			return restore(bundle, false);
		}
	}

	/**
	 * A listing that answers a text query.
	 */
	public static final class BuiltSearch extends Built implements Search {

		BuiltSearch(@NotNull String source, String parentId, @NotNull JSONObject json, Location requestLocation)
				throws JSONException {
			super(source, parentId, json, requestLocation);
		}

		@NotNull
		public static BuiltSearch fromBundle(@NotNull Bundle bundle) {
			return (BuiltSearch) restore(bundle, true);
		}
	}

	/**
	 * The overviews of one answer's "items", with its "has_more"; it keeps the answer to bundle it.
	 */
	private static final class JsonPage implements Listing.Detailed.Page {
		private final List<Item.Overview> mContent = new ArrayList<>();
		final JSONObject mJson;
		final boolean mHasMore;

		JsonPage(@NotNull String source, @NotNull String listingId, @NotNull JSONObject json) throws JSONException {
			mJson = json;
			final JSONArray items = json.optJSONArray("items");
			for (int i = 0; items != null && i < items.length(); i++) {
				mContent.add(ItemBuilder.buildOverview(source, listingId, items.getJSONObject(i)));
			}
			mHasMore = json.optBoolean("has_more");
		}

		@NotNull
		@Override
		public List<? extends Item.Overview> getContent() {
			return Collections.unmodifiableList(mContent);
		}

		@Override
		public int getCount() {
			return mContent.size();
		}
	}

	@NotNull
	private static List<JsonFacet> facets(JSONArray array) {
		final List<JsonFacet> facets = new ArrayList<>();
		for (int i = 0; array != null && i < array.length(); i++) {
			final JSONObject facet = array.optJSONObject(i);
			if (facet != null) {
				facets.add(new JsonFacet(facet));
			}
		}
		return facets;
	}

	/**
	 * A filter of a listing: {"id","name","values","value"}. Its value starts as the answer's and
	 * is written into the filters of a request under its id.
	 */
	public static final class JsonFacet implements Listing.Detailed.Facet {
		final JSONObject mJson;
		volatile Object mValue;

		JsonFacet(@NotNull JSONObject json) {
			mJson = json;
			mValue = answerValue();
		}

		Object answerValue() {
			return mJson.isNull("value") ? null : mJson.opt("value");
		}

		/**
		 * Null when the facet does not filter.
		 */
		public Object getValue() {
			return mValue;
		}

		public void setValue(Object value) {
			mValue = value;
		}

		@Override
		public void writeValue(@NotNull JSONObject params) {
			final Object value = mValue;
			if (value != null) {
				try {
					params.put(mJson.optString("id"), value);
				} catch (JSONException e) {
					throw new IllegalArgumentException(e);
				}
			}
		}
	}
}
