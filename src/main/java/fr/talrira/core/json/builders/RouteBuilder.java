/*
 * Turns a route answer into a Route.Section. The Built constructor walks "tracks", then each
 * track's "points", and uses point() to make each one a plain point or a stage; each point then
 * uses item() to turn its "items" into typed items. Every point also becomes an overview in one
 * page, so the route also acts as a single-page listing whose count is the number of points across
 * all tracks. update() asks for the same id again and, when the answer is a listing, replaces the
 * pages (and, for another route, the tracks and answer) before the UpdateEvent is made. Each type
 * bundles its source, parent id and JSON, and its fromBundle rebuilds from them.
 */
package fr.talrira.core.json.builders;

import android.location.Location;
import android.os.Bundle;

import fr.talrira.core.Bundleable;
import fr.talrira.core.Events;
import fr.talrira.core.Locations;
import fr.talrira.core.NotNull;
import fr.talrira.core.Requests;
import fr.talrira.core.Version;
import fr.talrira.core.types.Audio;
import fr.talrira.core.types.Item;
import fr.talrira.core.types.Listing;
import fr.talrira.core.types.Message;
import fr.talrira.core.types.Pictures;
import fr.talrira.core.types.Quiz;
import fr.talrira.core.types.Route;
import fr.talrira.core.types.Video;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds routes from JSON: a "route" answer is a route section whose page holds its points of
 * interest (every point of every track, in order), and each point holds its items.
 */
public final class RouteBuilder {
	/**
	 * Holds only static members and nested types, so it is never instantiated.
	 */
	private RouteBuilder() {
	}

	/**
	 * Posted on DATA once a route asked with update() has been answered; successful when the
	 * route took the fresh points.
	 */
	public static final class UpdateEvent implements Events.Event {
		/**
		 * The same instance on which update() was called, whatever the answer was.
		 */
		@NotNull
		public final Route.Section route;
		/**
		 * True only when the answer built into another Built; false on failure, and also when a
		 * plain listing answered, even though that listing still replaced the pages.
		 */
		public final boolean successful;

		UpdateEvent(@NotNull Route.Section route, boolean successful) {
			this.route = route;
			this.successful = successful;
		}
	}

	/**
	 * A route built from its answer: "tracks" of "points". It comes whole in one answer, so it has
	 * no more pages to load; it bundles its latest answer.
	 */
	public static final class Built extends ItemBuilder.JsonDetailed implements Route.Section {
		/**
		 * Starts with the single page the constructor adds. Copy-on-write means the loops in
		 * getCount and getAllCoordinates iterate over a snapshot, so a concurrent addPage or
		 * replacePages cannot make them fail mid-loop.
		 */
		private final List<Listing.Detailed.Page> mPages = new CopyOnWriteArrayList<>();
		/**
		 * The latest answer, which replacePages swaps in from another route. toBundle writes this
		 * rather than the constructor's JSON, so a rebuilt route has the fresh points.
		 */
		private volatile JSONObject mAnswer;
		/**
		 * Swapped as a whole array by replacePages; readers take the reference once and so always
		 * see one consistent set of tracks.
		 */
		private volatile Route.Track[] mTracks;

		/**
		 * A missing "tracks" or "points" gives zero tracks or points. For example, tracks
		 * [{points:[a,b]},{points:[c]}] give two tracks and one page with overviews a, b, c, so
		 * getCount is 3.
		 */
		Built(@NotNull String source, String parentId, @NotNull JSONObject json, Location requestLocation)
				throws JSONException {
			super(source, parentId, json, requestLocation);
			mAnswer = json;
			final JSONArray tracks = json.optJSONArray("tracks");
			final Route.Track[] built = new Route.Track[tracks == null ? 0 : tracks.length()];
			final List<Route.PointOfInterest.POIOverview> overviews = new ArrayList<>();
			for (int i = 0; i < built.length; i++) {
				// getJSONObject throws JSONException when a track is not an object, which makes
				// the whole route fail to build.
				final JSONArray points = tracks.getJSONObject(i).optJSONArray("points");
				final Route.PointOfInterest[] pois = new Route.PointOfInterest[points == null ? 0 : points.length()];
				for (int j = 0; j < pois.length; j++) {
					// Each point gets this route's full id as its parent id; point() decides
					// whether it is a stage.
					pois[j] = point(source, getFullId(), points.getJSONObject(j));
					// Overviews follow track order, then point order, flattening all tracks into
					// one list.
					overviews.add(new Route.PointOfInterest.POIOverview(pois[j]));
				}
				built[i] = new Route.Track() {
					@NotNull
					@Override
					public Route.PointOfInterest[] getPointsOfInterest() {
						// Cloned so a caller cannot alter the array that quizTotal and other
						// callers read.
						return pois.clone();
					}
				};
			}
			mTracks = built;
			// The only page the constructor creates; it wraps the shared overview list in a
			// read-only view.
			mPages.add(new Listing.Detailed.Page() {
				@NotNull
				@Override
				public List<? extends Item.Overview> getContent() {
					return Collections.unmodifiableList(overviews);
				}

				@Override
				public int getCount() {
					return overviews.size();
				}
			});
		}

		@NotNull
		@Override
		public Route.Track[] getTracks() {
			return mTracks.clone();
		}

		@Override
		public int getTotalQuizQuestionCount() {
			return quizTotal(false);
		}

		@Override
		public int getTotalQuizQuestionPoints() {
			return quizTotal(true);
		}

		/**
		 * The number of questions (or their points) of every quiz of the route.
		 */
		private int quizTotal(boolean points) {
			// Walks every track, point and item, but counts only Quiz.Detailed items. With points
			// false each question adds 1; with points true it adds its points. For example, two
			// quizzes with questions worth 2, 3 and 5 give 3 questions and 10 points.
			int total = 0;
			for (Route.Track track : mTracks) {
				for (Route.PointOfInterest poi : track.getPointsOfInterest()) {
					for (Item item : poi.getItems()) {
						if (item instanceof Quiz.Detailed) {
							for (Quiz.Question question : ((Quiz.Detailed) item).getQuestions()) {
								total += points ? question.getPoints() : 1;
							}
						}
					}
				}
			}
			return total;
		}

		@Override
		public Location getRequestLocation() {
			return mLocation;
		}

		@Override
		public Listing.Detailed.Display getDefaultDisplay() {
			// The display flags come from mJson, the constructor's JSON, through ListingBuilder's
			// helpers.
			return ListingBuilder.Built.defaultDisplay(mJson);
		}

		@Override
		public boolean displayList() {
			return ListingBuilder.Built.displays(mJson, "list");
		}

		@Override
		public boolean displayGrid() {
			return ListingBuilder.Built.displays(mJson, "grid");
		}

		@Override
		public boolean displayMap() {
			return ListingBuilder.Built.displays(mJson, "map");
		}

		@Override
		public boolean displayAugmentedReality() {
			return ListingBuilder.Built.displays(mJson, "ar");
		}

		@Override
		public boolean displaySelectionByDefault() {
			// optBoolean gives false when the key is missing.
			return mJson.optBoolean("selection_by_default");
		}

		@Override
		public int getCount() {
			// The constructor's page counts every point of every track; pages added later through
			// addPage add their own counts.
			int count = 0;
			for (Listing.Detailed.Page page : mPages) {
				count += page.getCount();
			}
			return count;
		}

		@Override
		public boolean isSinglePage() {
			// True only while there is exactly one page; any addPage makes it false.
			return mPages.size() == 1;
		}

		@NotNull
		@Override
		public List<Listing.Detailed.Page> getPages() {
			// A read-only view of the live list, so later changes show through it.
			return Collections.unmodifiableList(mPages);
		}

		@Override
		public void addPage(@NotNull Listing.Detailed.Page page) {
			mPages.add(page);
		}

		/**
		 * Keeps the pages before firstPage and appends the updated listing's; an updated route
		 * also gives its tracks and answer.
		 */
		@Override
		public void replacePages(int firstPage, @NotNull Listing.Detailed updatedListing) {
			// Locking on the list keeps the clear and the addAll of one call from interleaving
			// with another call's. The start is clamped: with 3 pages, firstPage 1 keeps page 0
			// and drops the rest, a negative value drops all pages, and a value above 3 drops
			// none.
			synchronized (mPages) {
				final int size = mPages.size();
				mPages.subList(Math.max(0, Math.min(firstPage, size)), size).clear();
				mPages.addAll(updatedListing.getPages());
			}
			// Only another route brings tracks and an answer; a plain listing changes the pages
			// alone, so getTracks and the quiz totals keep the old points.
			if (updatedListing instanceof Built) {
				mTracks = ((Built) updatedListing).mTracks;
				mAnswer = ((Built) updatedListing).mAnswer;
			}
		}

		@Override
		public boolean hasMore() {
			// A route comes whole in one answer, so there is never a next page to load.
			return false;
		}

		@NotNull
		@Override
		public List<Listing.Detailed.Facet> getFacets() {
			// Routes have no facets, so there is nothing for revertFacets to undo.
			return Collections.emptyList();
		}

		@Override
		public void revertFacets() {
		}

		/**
		 * "poi/&lt;id&gt;" to coordinates, for every point of the pages that has coordinates.
		 */
		@NotNull
		@Override
		public Map<String, Locations.Coordinates> getAllCoordinates() {
			// LinkedHashMap keeps page order. Overviews with a NaN latitude or longitude are
			// skipped, and a repeated id keeps its first position but takes the latest
			// coordinates.
			final Map<String, Locations.Coordinates> coordinates = new LinkedHashMap<>();
			for (Listing.Detailed.Page page : mPages) {
				for (Item.Overview overview : page.getContent()) {
					if (overview instanceof Route.PointOfInterest.POIOverview
							&& !Float.isNaN(overview.getLatitude()) && !Float.isNaN(overview.getLongitude())) {
						coordinates.put("poi/" + ((Route.PointOfInterest.POIOverview) overview).poi.getId(),
								new Locations.Coordinates(overview.getLatitude(), overview.getLongitude()));
					}
				}
			}
			return Collections.unmodifiableMap(coordinates);
		}

		/**
		 * Asks for the route again: its answer replaces the points, then an UpdateEvent is posted.
		 */
		@Override
		public void update() {
			// Uses the same source, parent id and full id. On success every page is replaced,
			// starting from 0, and an UpdateEvent is made for either outcome.
			Version.CURRENT.requestItem(getSource(), getParentId(), getFullId(), new Requests.ItemEventCreator<Item.Detailed>() {
				@NotNull
				@Override
				public Events.Event success(int requestId, @NotNull Item.Detailed item) {
					if (item instanceof Listing.Detailed) {
						replacePages(0, (Listing.Detailed) item);
					}
					return new UpdateEvent(Built.this, item instanceof Built);
				}

				@NotNull
				@Override
				public Events.Event failure(int requestId) {
					return new UpdateEvent(Built.this, false);
				}
			});
		}

		@NotNull
		@Override
		public Bundle toBundle() {
			final Bundle bundle = super.toBundle();
			// Putting the latest answer under the JSON key replaces any value super.toBundle put
			// there, so fromBundle rebuilds the tracks from the fresh points.
			bundle.putString(ItemBuilder.JSON, mAnswer.toString());
			return bundle;
		}

		@NotNull
		public static Built fromBundle(@NotNull Bundle bundle) {
			try {
				// The constructor's JSONException becomes unchecked, because fromBundle declares
				// no checked exception.
				return new Built(bundle.getString(ItemBuilder.SOURCE), bundle.getString(ItemBuilder.PARENT_ID),
						ItemBuilder.json(bundle), ItemBuilder.location(bundle));
			} catch (JSONException e) {
				throw new IllegalArgumentException(e);
			}
		}
	}

	/**
	 * A point of a track's "points": a stage when it has a "label".
	 */
	@NotNull
	static Route.PointOfInterest point(@NotNull String source, String parentId, @NotNull JSONObject json)
			throws JSONException {
		// isNull is true both when "label" is missing and when it is JSON null; any other value
		// makes the point a stage.
		return json.isNull("label") ? new JsonPoint(source, parentId, json) : new JsonStage(source, parentId, json);
	}

	/**
	 * A point of interest: "id", "name", "latitude", "longitude" and the "items" shown there.
	 */
	private static class JsonPoint implements Route.PointOfInterest {
		/**
		 * These three fields are package-visible so JsonStage can read mJson.
		 */
		final String mSource;
		final String mParentId;
		final JSONObject mJson;
		/**
		 * Built once in the constructor and never changed afterwards.
		 */
		private final Item[] mItems;

		JsonPoint(@NotNull String source, String parentId, @NotNull JSONObject json) throws JSONException {
			mSource = source;
			mParentId = parentId;
			mJson = json;
			// getString throws when "id" is missing or null, so a point without an id fails the
			// whole route. The value is re-read later by getId.
			json.getString("id");
			final JSONArray items = json.optJSONArray("items");
			final List<Item> built = new ArrayList<>();
			for (int i = 0; items != null && i < items.length(); i++) {
				// Items get the same parent id as the point, which is the route's full id, not the
				// point's. Any item that is not an object throws.
				built.add(item(source, parentId, items.getJSONObject(i)));
			}
			mItems = built.toArray(new Item[0]);
		}

		@NotNull
		@Override
		public String getId() {
			return mJson.optString("id");
		}

		@Override
		public CharSequence getName() {
			return ItemBuilder.string(mJson, "name");
		}

		@NotNull
		@Override
		public Item[] getItems() {
			return mItems.clone();
		}

		@Override
		public double getLatitude() {
			// optDouble gives NaN when "latitude" is missing or not a number, as it does for
			// "longitude" below.
			return mJson.optDouble("latitude", Double.NaN);
		}

		@Override
		public double getLongitude() {
			return mJson.optDouble("longitude", Double.NaN);
		}

		@NotNull
		@Override
		public Bundle toBundle() {
			final Bundle bundle = new Bundle();
			// The class name is always JsonPoint, even for a stage. fromBundle goes through
			// point(), which looks at "label" again, so stages come back as stages.
			bundle.putString(Bundleable.Extractor.CLASSNAME, JsonPoint.class.getName());
			bundle.putString(ItemBuilder.SOURCE, mSource);
			bundle.putString(ItemBuilder.PARENT_ID, mParentId);
			bundle.putString(ItemBuilder.JSON, mJson.toString());
			return bundle;
		}

		/**
		 * Rebuilds a point or a stage.
		 */
		@NotNull
		public static Route.PointOfInterest fromBundle(@NotNull Bundle bundle) {
			try {
				return point(bundle.getString(ItemBuilder.SOURCE), bundle.getString(ItemBuilder.PARENT_ID),
						ItemBuilder.json(bundle));
			} catch (JSONException e) {
				throw new IllegalArgumentException(e);
			}
		}
	}

	/**
	 * A stage: a point with a "label" and a "special" flag.
	 */
	private static final class JsonStage extends JsonPoint implements Route.Stage {
		JsonStage(@NotNull String source, String parentId, @NotNull JSONObject json) throws JSONException {
			super(source, parentId, json);
		}

		@Override
		public CharSequence getLabel() {
			return mJson.optString("label");
		}

		@Override
		public boolean isSpecial() {
			return mJson.optBoolean("special");
		}
	}

	/**
	 * An element of a point's "items" by its type: "pictures", "audio", "video", "quiz", "text", or
	 * an overview ("sheet", "linked_sheet", ...).
	 */
	@NotNull
	static Item item(@NotNull String source, String parentId, @NotNull JSONObject json) throws JSONException {
		// optString gives "" when "type" is missing, so untyped and unknown types fall through to
		// ItemBuilder.buildOverview.
		switch (json.optString("type")) {
			case "pictures":
				return new JsonPictures(source, parentId, json);
			case "audio":
				return new JsonAudio(source, parentId, json);
			case "video":
				return new JsonVideo(source, parentId, json);
			case "quiz":
				return new JsonQuiz(source, parentId, json);
			case "text":
				return new JsonMessage(source, parentId, json);
			default:
				return ItemBuilder.buildOverview(source, parentId, json);
		}
	}

	/**
	 * Pictures: "pictures":[{"url"}].
	 */
	private static final class JsonPictures extends ItemBuilder.JsonDetailed implements Pictures.Detailed {
		JsonPictures(@NotNull String source, String parentId, @NotNull JSONObject json) {
			// Items inside a route carry no request location.
			super(source, parentId, json, null);
		}

		@NotNull
		@Override
		public String[] getPictureUrls() {
			// Re-read on each call. Entries that are not objects, or whose "url" is missing or
			// null, are skipped.
			final JSONArray pictures = mJson.optJSONArray("pictures");
			final List<String> urls = new ArrayList<>();
			for (int i = 0; pictures != null && i < pictures.length(); i++) {
				final JSONObject picture = pictures.optJSONObject(i);
				if (picture != null && !picture.isNull("url")) {
					urls.add(picture.optString("url"));
				}
			}
			return urls.toArray(new String[0]);
		}

		@NotNull
		public static JsonPictures fromBundle(@NotNull Bundle bundle) {
			return new JsonPictures(bundle.getString(ItemBuilder.SOURCE), bundle.getString(ItemBuilder.PARENT_ID),
					ItemBuilder.json(bundle));
		}
	}

	/**
	 * A sound: "url".
	 */
	private static final class JsonAudio extends ItemBuilder.JsonDetailed implements Audio.Detailed {
		JsonAudio(@NotNull String source, String parentId, @NotNull JSONObject json) {
			super(source, parentId, json, null);
		}

		@NotNull
		@Override
		public String getUrl() {
			return mJson.optString("url");
		}

		@NotNull
		public static JsonAudio fromBundle(@NotNull Bundle bundle) {
			return new JsonAudio(bundle.getString(ItemBuilder.SOURCE), bundle.getString(ItemBuilder.PARENT_ID),
					ItemBuilder.json(bundle));
		}
	}

	/**
	 * A video: "url" and "thumbnail".
	 */
	private static final class JsonVideo extends ItemBuilder.JsonDetailed implements Video.Detailed {
		JsonVideo(@NotNull String source, String parentId, @NotNull JSONObject json) {
			super(source, parentId, json, null);
		}

		@NotNull
		@Override
		public String getUrl() {
			return mJson.optString("url");
		}

		@Override
		public String getThumbnailUrl() {
			return ItemBuilder.string(mJson, "thumbnail");
		}

		@NotNull
		public static JsonVideo fromBundle(@NotNull Bundle bundle) {
			return new JsonVideo(bundle.getString(ItemBuilder.SOURCE), bundle.getString(ItemBuilder.PARENT_ID),
					ItemBuilder.json(bundle));
		}
	}

	/**
	 * A text: "text".
	 */
	private static final class JsonMessage extends ItemBuilder.JsonDetailed implements Message.Detailed {
		JsonMessage(@NotNull String source, String parentId, @NotNull JSONObject json) {
			super(source, parentId, json, null);
		}

		@NotNull
		public static JsonMessage fromBundle(@NotNull Bundle bundle) {
			return new JsonMessage(bundle.getString(ItemBuilder.SOURCE), bundle.getString(ItemBuilder.PARENT_ID),
					ItemBuilder.json(bundle));
		}
	}

	/**
	 * A quiz: "questions":[{"text","points","difficulty" (EASY, MEDIUM or HARD; EASY when
	 * unknown),"answers":[{"text","right"}]}].
	 */
	private static final class JsonQuiz extends ItemBuilder.JsonDetailed implements Quiz.Detailed {
		JsonQuiz(@NotNull String source, String parentId, @NotNull JSONObject json) {
			super(source, parentId, json, null);
		}

		@NotNull
		@Override
		public Quiz.Question[] getQuestions() {
			// Re-parsed on each call, so each call returns new question objects; non-object
			// entries are skipped.
			final JSONArray array = mJson.optJSONArray("questions");
			final List<Quiz.Question> questions = new ArrayList<>();
			for (int i = 0; array != null && i < array.length(); i++) {
				final JSONObject question = array.optJSONObject(i);
				if (question != null) {
					questions.add(new JsonQuestion(question));
				}
			}
			return questions.toArray(new Quiz.Question[0]);
		}

		@NotNull
		public static JsonQuiz fromBundle(@NotNull Bundle bundle) {
			return new JsonQuiz(bundle.getString(ItemBuilder.SOURCE), bundle.getString(ItemBuilder.PARENT_ID),
					ItemBuilder.json(bundle));
		}
	}

	/**
	 * A question of a quiz, or one of its answers: each reads its own JSON object.
	 */
	private static final class JsonQuestion implements Quiz.Question, Quiz.Answer {
		private final JSONObject mJson;

		/**
		 * The same class serves as both question and answer, each reading only the keys of its own
		 * object.
		 */
		JsonQuestion(@NotNull JSONObject json) {
			mJson = json;
		}

		@Override
		public CharSequence getText() {
			return ItemBuilder.string(mJson, "text");
		}

		@Override
		public int getPoints() {
			// optInt gives 0 when "points" is missing, and that 0 then adds nothing to the route's
			// point total.
			return mJson.optInt("points");
		}

		@NotNull
		@Override
		public Quiz.Difficulty getDifficulty() {
			try {
				// valueOf is case-sensitive and throws IllegalArgumentException on any unknown
				// name, including "" for a missing key. So "easy" or a missing difficulty both
				// give EASY.
				return Quiz.Difficulty.valueOf(mJson.optString("difficulty"));
			} catch (IllegalArgumentException e) {
				return Quiz.Difficulty.EASY;
			}
		}

		@NotNull
		@Override
		public Quiz.Answer[] getAnswers() {
			final JSONArray array = mJson.optJSONArray("answers");
			final List<Quiz.Answer> answers = new ArrayList<>();
			for (int i = 0; array != null && i < array.length(); i++) {
				final JSONObject answer = array.optJSONObject(i);
				if (answer != null) {
					// Answers are wrapped in the same class; on an answer, only getText and
					// isRight have keys to read.
					answers.add(new JsonQuestion(answer));
				}
			}
			return answers.toArray(new Quiz.Answer[0]);
		}

		@Override
		public boolean isRight() {
			// optBoolean gives false when "right" is missing.
			return mJson.optBoolean("right");
		}
	}
}
