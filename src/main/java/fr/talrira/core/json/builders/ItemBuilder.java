package fr.talrira.core.json.builders;

import android.location.Location;
import android.os.Bundle;

import fr.talrira.core.Bundleable;
import fr.talrira.core.NotNull;
import fr.talrira.core.formatters.Dates;
import fr.talrira.core.types.Item;
import fr.talrira.core.types.Route;
import fr.talrira.core.types.Sheet;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds items from JSON: the server's answers, the kept files and the stub's data share one
 * format. Every item keeps its JSON, bundles it and rebuilds from it.
 */
public final class ItemBuilder {
	static final String SOURCE = "SOURCE";
	static final String PARENT_ID = "PARENT_ID";
	static final String JSON = "JSON";
	static final String LOCATION = "LOCATION";

	private ItemBuilder() {
	}

	/**
	 * The detailed item of an answer: a listing, a search, a web item, a route or a generic item.
	 *
	 * @param requestLocation where the answer was asked around, or null
	 * @throws JSONException when the answer or one of its overviews has no type or id
	 */
	@NotNull
	public static Item.Detailed build(@NotNull String source, String parentId, @NotNull JSONObject json,
			Location requestLocation) throws JSONException {
		json.getString("id");
		switch (json.getString("type")) {
			case "listing":
				return new ListingBuilder.Built(source, parentId, json, requestLocation);
			case "search":
				return new ListingBuilder.BuiltSearch(source, parentId, json, requestLocation);
			case "web":
				return new WebBuilder.Prebuilt(source, parentId, json, requestLocation);
			case "route":
				return new RouteBuilder.Built(source, parentId, json, requestLocation);
			default:
				return new JsonDetailed(source, parentId, json, requestLocation);
		}
	}

	/**
	 * The overview of an element of a listing's "items": a route, a sheet (a "linked_sheet" too) or a
	 * plain overview.
	 */
	@NotNull
	static Item.Overview buildOverview(@NotNull String source, String parentId, @NotNull JSONObject json)
			throws JSONException {
		json.getString("id");
		switch (json.getString("type")) {
			case "route":
				return new JsonRoute(source, parentId, json, null);
			case "sheet":
			case "linked_sheet":
				return new JsonSheet(source, parentId, json, null);
			default:
				return new JsonOverview(source, parentId, json, null);
		}
	}

	/**
	 * The string at key, or null when it is absent or null.
	 */
	static String string(@NotNull JSONObject json, @NotNull String key) {
		return json.isNull(key) ? null : json.optString(key);
	}

	@NotNull
	static JSONObject json(@NotNull Bundle bundle) {
		try {
			return new JSONObject(bundle.getString(JSON));
		} catch (JSONException | NullPointerException e) {
			throw new IllegalArgumentException(e);
		}
	}

	static Location location(@NotNull Bundle bundle) {
		return bundle.getParcelable(LOCATION);
	}

	/**
	 * An item read from its JSON. It answers the fields of an overview, which a detailed item
	 * also carries.
	 */
	public abstract static class JsonItem implements Item {
		final String mSource;
		final String mParentId;
		final JSONObject mJson;
		final Location mLocation;

		JsonItem(@NotNull String source, String parentId, @NotNull JSONObject json, Location requestLocation) {
			mSource = source;
			mParentId = parentId;
			mJson = json;
			mLocation = requestLocation;
		}

		@NotNull
		@Override
		public String getType() {
			return mJson.optString("type");
		}

		@NotNull
		@Override
		public String getName() {
			return mJson.optString("name");
		}

		@NotNull
		@Override
		public String getSource() {
			return mSource;
		}

		@NotNull
		@Override
		public String getFullId() {
			return mSource + ":" + mJson.optString("id");
		}

		@Override
		public String getParentId() {
			return mParentId;
		}

		public boolean canDisplayAsMenu() {
			return "YES".equals(mJson.optString("can_display_as_menu"));
		}

		public String getImageUrl() {
			return string(mJson, "image");
		}

		public int getRatingCount() {
			return mJson.optInt("rating_count");
		}

		public int getRating() {
			return mJson.optInt("rating");
		}

		@NotNull
		public Item.LabelRating[] getLabelRatings() {
			return parts(mJson, "label_ratings", new Item.LabelRating[0]);
		}

		public boolean isAvailableOffline() {
			return "YES".equals(mJson.optString("available_offline"));
		}

		/**
		 * An overview's "deals" is a flag, a detailed item's the array of its deals.
		 */
		public boolean hasDeals() {
			final JSONArray deals = mJson.optJSONArray("deals");
			return deals == null ? mJson.optBoolean("deals") : deals.length() > 0;
		}

		public String getLocationName() {
			return string(mJson, "location_name");
		}

		public long getStartTime() {
			final String date = string(mJson, "start");
			return date == null ? 0 : Dates.longValue(date);
		}

		public long getEndTime() {
			final String date = string(mJson, "end");
			return date == null ? 0 : Dates.longValue(date);
		}

		public int getStickerImageResourceId() {
			return 0;
		}

		public float getLatitude() {
			return (float) mJson.optDouble("latitude", Double.NaN);
		}

		public float getLongitude() {
			return (float) mJson.optDouble("longitude", Double.NaN);
		}

		@NotNull
		@Override
		public Bundle toBundle() {
			final Bundle bundle = new Bundle();
			bundle.putString(Bundleable.Extractor.CLASSNAME, getClass().getName());
			bundle.putString(SOURCE, mSource);
			bundle.putString(PARENT_ID, mParentId);
			bundle.putString(JSON, mJson.toString());
			if (mLocation != null) {
				bundle.putParcelable(LOCATION, mLocation);
			}
			return bundle;
		}
	}

	/**
	 * A generic detailed item (a sheet, a person, ...): the overview fields plus text, comments,
	 * deals and playlist.
	 */
	public static class JsonDetailed extends JsonItem implements Item.Detailed {

		JsonDetailed(@NotNull String source, String parentId, @NotNull JSONObject json, Location requestLocation) {
			super(source, parentId, json, requestLocation);
		}

		/**
		 * Null for none.
		 */
		public String getText() {
			return string(mJson, "text");
		}

		@NotNull
		@Override
		public Item.Comment[] getComments() {
			return parts(mJson, "comments", new Item.Comment[0]);
		}

		@NotNull
		@Override
		public Item.Deal[] getDeals() {
			return parts(mJson, "deals", new Item.Deal[0]);
		}

		@Override
		public String getPlaylistId() {
			return string(mJson, "playlist_id");
		}

		@NotNull
		public static JsonDetailed fromBundle(@NotNull Bundle bundle) {
			return new JsonDetailed(bundle.getString(SOURCE), bundle.getString(PARENT_ID), json(bundle),
					location(bundle));
		}
	}

	/**
	 * An overview of any type but route and sheet.
	 */
	private static class JsonOverview extends JsonItem implements Item.Overview {

		JsonOverview(@NotNull String source, String parentId, @NotNull JSONObject json, Location requestLocation) {
			super(source, parentId, json, requestLocation);
		}

		@NotNull
		public static JsonOverview fromBundle(@NotNull Bundle bundle) {
			return new JsonOverview(bundle.getString(SOURCE), bundle.getString(PARENT_ID), json(bundle),
					location(bundle));
		}
	}

	private static final class JsonSheet extends JsonOverview implements Sheet.Overview {

		JsonSheet(@NotNull String source, String parentId, @NotNull JSONObject json, Location requestLocation) {
			super(source, parentId, json, requestLocation);
		}

		@NotNull
		public static JsonSheet fromBundle(@NotNull Bundle bundle) {
			return new JsonSheet(bundle.getString(SOURCE), bundle.getString(PARENT_ID), json(bundle),
					location(bundle));
		}
	}

	/**
	 * A route overview: catchphrase, length in metres and transportations.
	 */
	private static final class JsonRoute extends JsonOverview implements Route.Overview {

		JsonRoute(@NotNull String source, String parentId, @NotNull JSONObject json, Location requestLocation) {
			super(source, parentId, json, requestLocation);
		}

		@Override
		public CharSequence getCatchphrase() {
			return string(mJson, "catchphrase");
		}

		@NotNull
		@Override
		public Route.Transportation[] getTransportations() {
			return parts(mJson, "transportations", new Route.Transportation[0]);
		}

		@Override
		public float getLength() {
			return (float) mJson.optDouble("length", 0);
		}

		@NotNull
		public static JsonRoute fromBundle(@NotNull Bundle bundle) {
			return new JsonRoute(bundle.getString(SOURCE), bundle.getString(PARENT_ID), json(bundle),
					location(bundle));
		}
	}

	/**
	 * The objects of the array at key as parts, skipping elements that are not objects.
	 *
	 * @param empty an empty array of the role the parts play (JsonPart plays every role)
	 */
	@NotNull
	@SuppressWarnings("unchecked")
	private static <T> T[] parts(@NotNull JSONObject json, @NotNull String key, @NotNull T[] empty) {
		final List<T> parts = new ArrayList<>();
		final JSONArray array = json.optJSONArray(key);
		for (int i = 0; array != null && i < array.length(); i++) {
			final JSONObject part = array.optJSONObject(i);
			if (part != null) {
				parts.add((T) new JsonPart(part));
			}
		}
		return parts.toArray(empty);
	}

	/**
	 * A small object of an item's JSON: a label rating {"char","rating"}, a comment
	 * {"author","text"}, a deal {"text"} or a transportation {"image","duration","difficulty"}.
	 * Each array element is wrapped for the one role its array gives it.
	 */
	private static final class JsonPart implements Item.LabelRating, Item.Comment, Item.Deal, Route.Transportation {
		private final JSONObject mJson;

		JsonPart(@NotNull JSONObject json) {
			mJson = json;
		}

		@Override
		public char getImageChar() {
			final String c = mJson.optString("char");
			return c.isEmpty() ? ' ' : c.charAt(0);
		}

		@Override
		public int getRating() {
			return mJson.optInt("rating");
		}

		@Override
		public String getAuthor() {
			return string(mJson, "author");
		}

		@Override
		public String getText() {
			return string(mJson, "text");
		}

		@Override
		public int getDuration() {
			return mJson.optInt("duration");
		}

		@Override
		public String getImageUrl() {
			return string(mJson, "image");
		}

		/**
		 * Null when the JSON names no known difficulty.
		 */
		@Override
		public Route.Transportation.Difficulty getDifficulty() {
			try {
				return Route.Transportation.Difficulty.valueOf(mJson.optString("difficulty"));
			} catch (IllegalArgumentException e) {
				return null;
			}
		}
	}
}
