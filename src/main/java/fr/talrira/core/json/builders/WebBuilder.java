package fr.talrira.core.json.builders;

import android.location.Location;
import android.os.Bundle;

import fr.talrira.core.NotNull;
import fr.talrira.core.types.Web;

import org.json.JSONObject;

/**
 * Builds web items (a page shown in a WebView) from JSON.
 */
public final class WebBuilder {
	private WebBuilder() {
	}

	/**
	 * A web item made from JSON: the answer for a "web" path or the JSON Version.createWeb makes.
	 * It bundles its JSON and rebuilds from it.
	 */
	public static final class Prebuilt extends ItemBuilder.JsonDetailed implements Web.Prebuilt {
		// Inside this class the simple name Prebuilt means the inherited Web.Prebuilt, so this
		// class is always named WebBuilder.Prebuilt here.

		/**
		 * @param json holds id, name, url, needs_account, can_display_as_menu and available_offline
		 * @param requestLocation where the request that gave the JSON was made, or null
		 */
		public Prebuilt(@NotNull String source, String parentId, @NotNull JSONObject json, Location requestLocation) {
			super(source, parentId, json, requestLocation);
		}

		@NotNull
		@Override
		public String getUrl() {
			return mJson.optString("url");
		}

		@NotNull
		public static WebBuilder.Prebuilt fromBundle(@NotNull Bundle bundle) {
			return new WebBuilder.Prebuilt(bundle.getString(ItemBuilder.SOURCE),
					bundle.getString(ItemBuilder.PARENT_ID), ItemBuilder.json(bundle), ItemBuilder.location(bundle));
		}
	}
}
