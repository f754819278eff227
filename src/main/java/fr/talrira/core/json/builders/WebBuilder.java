package fr.talrira.core.json.builders;

import android.location.Location;
import android.os.Bundle;

import fr.talrira.core.NotNull;
import fr.talrira.core.types.Item;
import fr.talrira.core.types.Web;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds web items (a page shown in a WebView) from JSON.
 */
public final class WebBuilder {
	private WebBuilder() {
	}

	/**
	 * A web item made from JSON that is already at hand. It bundles its JSON and rebuilds from it.
	 */
	public static final class Prebuilt implements Web.Prebuilt, Item {
		// Inside this class the simple name Prebuilt means the inherited Web.Prebuilt, so this
		// class is always named WebBuilder.Prebuilt here.
		private static final String CLASSNAME = "CLASSNAME";
		private static final String SOURCE = "SOURCE";
		private static final String PARENT_ID = "PARENT_ID";
		private static final String JSON = "JSON";

		private final String mSource;
		private final String mParentId;
		private final JSONObject mJson;

		/**
		 * @param json holds id, name, url, needs_account, can_display_as_menu and available_offline
		 * @param requestLocation where the request that gave the JSON was made, or null; a web
		 *            item has no position, so it is not used
		 */
		public Prebuilt(@NotNull String source, String parentId, @NotNull JSONObject json, Location requestLocation) {
			mSource = source;
			mParentId = parentId;
			mJson = json;
		}

		@NotNull
		@Override
		public String getType() {
			return "web";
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

		@NotNull
		public String getUrl() {
			return mJson.optString("url");
		}

		@NotNull
		@Override
		public Bundle toBundle() {
			final Bundle bundle = new Bundle();
			bundle.putString(CLASSNAME, WebBuilder.Prebuilt.class.getName());
			bundle.putString(SOURCE, mSource);
			bundle.putString(PARENT_ID, mParentId);
			bundle.putString(JSON, mJson.toString());
			return bundle;
		}

		@NotNull
		public static WebBuilder.Prebuilt fromBundle(@NotNull Bundle bundle) {
			try {
				return new WebBuilder.Prebuilt(bundle.getString(SOURCE), bundle.getString(PARENT_ID),
						new JSONObject(bundle.getString(JSON)), null);
			} catch (JSONException e) {
				throw new IllegalArgumentException(e);
			}
		}
	}
}
