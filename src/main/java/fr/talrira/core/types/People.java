/*
 * Keeps a local cache of nearby people for the connected account, and builds the people listing
 * from that cache. The Data.MANAGER singleton listens on both event buses. An UpdateEvent runs
 * sync, which posts the user's location to the server. A parser turns the reply into person
 * overviews, and the resulting PersonArrayEvent rewrites the SharedPreferences cache under a lock,
 * then posts PeopleEvent.CHANGED. get() reads the same cache under the same lock, sorts the people
 * by distance and puts the connected user first. request() lets a caller ask for that listing
 * asynchronously through a RequestEvent, with an optional sync first.
 */
package fr.talrira.core.types;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.os.Parcel;
import android.util.Log;

import fr.talrira.core.App;
import fr.talrira.core.B64;
import fr.talrira.core.Bundleable;
import fr.talrira.core.ConnectivityReceiver;
import fr.talrira.core.Events;
import fr.talrira.core.Locations;
import fr.talrira.core.NotNull;
import fr.talrira.core.R;
import fr.talrira.core.Requests;
import fr.talrira.core.json.requests.JSONParser;
import fr.talrira.core.json.requests.NetworkRequests;
import fr.talrira.core.json.requests.SpecialRequests;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONObject;

public interface People extends Account.Feature {

    /* Features */
    interface Overview extends People, Item.Overview {

        boolean canFollow();
    }

    /* Features */
    interface Detailed extends People, Listing.Detailed {
    }

    /* Events */
    enum PeopleEvent implements Events.Event {
        /**
         * Posted after the cache has been rewritten from a server reply, or after it has been
         * cleared, so listeners know get() will now return different content.
         */
        CHANGED
    }

    /* Events */
    enum SyncingEvent implements Events.Event {
        /**
         * Posted by sync only when it was started by an UpdateEvent (request id 0), not by a
         * caller's request.
         */
        INSTANCE
    }

    /* Events */
    enum NoUpdateEvent implements Events.Event {
        /**
         * Posted instead of syncing when there is no connectivity; the cached people are left as
         * they are.
         */
        OFFLINE,
        /**
         * Posted when building or sending the request throws, and also returned by the network
         * failure creator in sync.
         */
        FAILED_LISTING
    }

    /* Events */
    enum UpdateEvent implements Events.Event {
        /**
         * Handled by Data.onEvent, which calls sync(0); posted by both relay handlers and by
         * PeopleDetailed.update.
         */
        INSTANCE
    }

    /* Data */
    enum Data {
        /**
         * Sole enum constant, so it acts as a process-wide singleton; its field initialisers and
         * constructor run on first access.
         */
        MANAGER;

        /**
         * Evaluated when the enum is first touched, so App and its API must already be set up by
         * then.
         */
        private final String SOURCE = App.get().getSource();
        private final String SERVER = App.API.getServer();
        private final String PEOPLE_URL = SERVER + "/myaccount/objecttypes/socialStatus/objects/near";

        /* Preferences and Lock */
        private SharedPreferences mPrefs = App.get().getSharedPreferences("people", Context.MODE_PRIVATE);
        /**
         * Guards every read and rewrite of mPrefs, so get() never sees the cache halfway through a
         * clear-and-rewrite.
         */
        private Lock mLock = new ReentrantLock();

        /* Constructor */
        Data() {
            // Registered on both buses, so every onEvent/onEventAsync handler below receives
            // events posted to either MAIN or DATA.
            Events.MAIN.register(this);
            Events.DATA.register(this);
        }

        /* Start method */
        void start() {
            /* Start chat data */
            Chat.Data.MANAGER.start();
        }

        /* Update event handler */
        public void onEvent(@NotNull UpdateRelayEvent e) {
            /* Create internal update event */
            Events.MAIN.post(UpdateEvent.INSTANCE);
        }

        /* Update event handler */
        public void onEvent(@NotNull Account.GetUserInfoEvent e) {
            /* Create internal update event */
            Events.DATA.post(UpdateEvent.INSTANCE);
        }

        /**
         * Rebuilds the listing from the cache on each call. Every string entry is decoded back
         * into a Person.Overview, the list is sorted by distance, and the connected user is
         * inserted at index 0. For example, 3 stored entries with 1 corrupt, plus a logged-in
         * user, give 2 people after the user, 3 items in all.
         */
        public People.Detailed get() {
            /* Acquire the lock */
            mLock.lock();

            try {
                /* Create the list of items*/
                List<Person.Overview> items = new ArrayList<>();

                /* Read all entries from shared preferences */
                Map<String, ?> entries = mPrefs.getAll();
                if (entries != null) {
                    for (Map.Entry<String, ?> entry : entries.entrySet()) {
                        /* Get the value */
                        Object value = entry.getValue();

                        // Entries stored as anything other than a String are skipped silently.
                        if (value instanceof String) {
                            try {
                                /* Decode the string as a parcel and extract the bundle */
                                byte[] bytes = B64.URL_SAFE.decodeToBytes((String) value);
                                Parcel parcel = Parcel.obtain();
                                // After unmarshall the read position sits at the end of the data,
                                // so it is reset to 0 before readBundle can read from the start.
                                parcel.unmarshall(bytes, 0, bytes.length);
                                parcel.setDataPosition(0);
                                Bundle bundle = parcel.readBundle();
                                // Returns the parcel to the platform pool once the bundle has been
                                // read.
                                parcel.recycle();

                                if (bundle != null) {
                                    /* Extract the item and add it to the list */
                                    Person.Overview item = (Person.Overview)
                                            Bundleable.Extractor.fromBundle(bundle);
                                    items.add(item);
                                }

                            } catch (Exception e) { /* ignore and continue */
                                // One bad entry is logged and dropped; the loop goes on with the
                                // remaining entries.
                                Log.e("Talrira", "Failed to read stored value.", e);
                            }
                        }
                    }
                }

                /* Sort items by distance */
                Collections.sort(items, new Item.DistanceComparator());

                /* Add user item at top */
                Account.User user = Account.Connection.MANAGER.getUser();
                // The user is added after sorting, so it stays first whatever its distance; with
                // no connected user the list holds only cached people.
                if (user != null) {
                    items.add(0, new UserOverview());
                }

                /* Return the people overview object */
                boolean list = App.get().getDeviceSelector().equals("android");
                return new PeopleDetailed(list, items);

            } finally {
                /* Release the lock */
                mLock.unlock();
            }
        }

        /**
         * Builds a stand-alone overview that is neither cached nor fetched. Coordinates are NaN,
         * the status is visible with null text and last update 0, and the last activity time is 0.
         */
        public Person.Overview getPerson(@NotNull String userId, String firstname,
                                         String lastname, String avatar) {
            // Visible status with no text and last update 0.
            SocialStatus status = new SocialStatusImpl(true, null, 0);
            return new PersonOverview(userId, firstname, lastname, avatar, status, Float.NaN,
                    Float.NaN, 0);
        }

        /**
         * Overview of the connected user. Name, avatar and id come from the account snapshot taken
         * at construction, while the position is read live from the location listener on each
         * call.
         */
        private static class UserOverview implements Person.Overview {

            private Account.User mUser;
            private SocialStatus mSocialStatus;

            /* Constructor */
            public UserOverview() {
                mUser = Account.Connection.MANAGER.getUser();
                mSocialStatus = SocialStatus.Data.MANAGER.get();
            }

            /**
             * Refreshes the user and status snapshot; the constructor does the same thing.
             */
            public void update() {
                mUser = Account.Connection.MANAGER.getUser();
                mSocialStatus = SocialStatus.Data.MANAGER.get();
            }

            //<editor-fold desc="Item">

            @Override
            @NotNull
            public String getType() {
                return "person";
            }

            @Override
            @NotNull
            public String getName() {
                return mUser.firstname.replaceAll("\\s", "\u00A0") + " " +
                        mUser.lastname.replaceAll("\\s", "\u00A0");
            }

            @Override
            public boolean canDisplayAsMenu() {
                return false;
            }

            @Override
            public String getImageUrl() {
                return mUser.avatar;
            }

            //</editor-fold>

            //<editor-fold desc="Common">

            @Override
            @NotNull
            public String getSource() {
                return App.get().getSource();
            }

            @Override
            @NotNull
            public String getFullId() {
                // For example, user id 42 gives "<source>:/account_entries_people/detail/42".
                return getParentId() + "/detail/" + mUser.id;
            }

            @Override
            public String getParentId() {
                return getSource() + ":/account_entries_people";
            }

            @Override
            public int getRatingCount() {
                return 0;
            }

            @Override
            public int getRating() {
                return 0;
            }

            @Override
            @NotNull
            public LabelRating[] getLabelRatings() {
                return new LabelRating[0];
            }

            @Override
            public boolean isAvailableOffline() {
                return false;
            }

            @Override
            public boolean hasDeals() {
                return false;
            }

            @Override
            public String getLocationName() {
                return null;
            }

            @Override
            public long getStartTime() {
                return 0;
            }

            @Override
            public long getEndTime() {
                return 0;
            }

            @Override
            public int getStickerImageResourceId() {
                return 0;
            }

            @Override
            public float getLatitude() {
                // Follows the device's current or overridden location rather than a stored value,
                // so the user's coordinates change between calls.
                return (float) Locations.LISTENER.getLocationOrOverride().getLatitude();
            }

            @Override
            public float getLongitude() {
                return (float) Locations.LISTENER.getLocationOrOverride().getLongitude();
            }

            @Override
            public long getLastActivityTime() {
                // Always reports the current time, so the user always appears active now.
                return System.currentTimeMillis();
            }

            @Override
            public boolean isSelf() {
                return true;
            }

            //</editor-fold>

            //<editor-fold desc="Person">

            @NotNull
            @Override
            public String getUserId() {
                return mUser.id;
            }

            @Override
            @NotNull
            public SocialStatus getSocialStatus() {
                return mSocialStatus;
            }

            //</editor-fold>

            //<editor-fold desc="Bundleable">

            /* Bundle keys */
            private static final String CLASSNAME = "CLASSNAME";

            /**
             * Only the class name is stored; fromBundle builds a fresh UserOverview from the
             * account state at restore time, not from the state that was saved.
             */
            @Override
            @NotNull
            public Bundle toBundle() {
                Bundle bundle = new Bundle();
                bundle.putString(CLASSNAME, UserOverview.class.getName());
                return bundle;
            }

            @NotNull
            public static UserOverview fromBundle(@NotNull Bundle bundle) {
                return new UserOverview();
            }

            //</editor-fold>
        }

        /**
         * Immutable overview of another person, built from a server reply, by getPerson, or from a
         * cached bundle.
         */
        private static class PersonOverview implements Person.Overview {

            private final String mFirstName;
            private final String mLastName;
            private final String mAvatar;
            private final String mUserId;
            private final SocialStatus mSocialStatus;
            private final float mLat;
            private final float mLng;
            private final long mTime;

            /* Constructor */
            public PersonOverview(@NotNull String userId, @NotNull String firstname,
                                  @NotNull String lastname, @NotNull String avatar,
                                  @NotNull SocialStatus socialStatus, float lat, float lng,
                                  long time) {
                mFirstName = firstname;
                mLastName = lastname;
                mAvatar = avatar;
                mUserId = userId;
                mSocialStatus = socialStatus;
                mLat = lat;
                mLng = lng;
                mTime = time;
            }

            //<editor-fold desc="Item">

            @Override
            @NotNull
            public String getType() {
                return "person";
            }

            @Override
            @NotNull
            public String getName() {
                // Same non-breaking-space joining as the user overview.
                return mFirstName.replaceAll("\\s", "\u00A0") + " " +
                        mLastName.replaceAll("\\s", "\u00A0");
            }

            @Override
            public boolean canDisplayAsMenu() {
                return false;
            }

            @Override
            public String getImageUrl() {
                return mAvatar;
            }

            //</editor-fold>

            //<editor-fold desc="Common">

            @Override
            @NotNull
            public String getSource() {
                return App.get().getSource();
            }

            @Override
            @NotNull
            public String getFullId() {
                // The full id is also the cache key in onEventAsync, so two items with the same
                // user id overwrite each other in mPrefs.
                return getParentId() + "/detail/" + mUserId;
            }

            @Override
            public String getParentId() {
                return getSource() + ":/account_entries_people";
            }

            @Override
            public int getRatingCount() {
                return 0;
            }

            @Override
            public int getRating() {
                return 0;
            }

            @Override
            @NotNull
            public LabelRating[] getLabelRatings() {
                return new LabelRating[0];
            }

            @Override
            public boolean isAvailableOffline() {
                return false;
            }

            @Override
            public boolean hasDeals() {
                return false;
            }

            @Override
            public String getLocationName() {
                return null;
            }

            @Override
            public long getStartTime() {
                return 0;
            }

            @Override
            public long getEndTime() {
                return 0;
            }

            @Override
            public int getStickerImageResourceId() {
                return 0;
            }

            @Override
            public float getLatitude() {
                // NaN for overviews made by getPerson or for server entries whose coordinates
                // object lacks latitude.
                return mLat;
            }

            @Override
            public float getLongitude() {
                return mLng;
            }

            @Override
            public long getLastActivityTime() {
                return mTime;
            }

            @Override
            public boolean isSelf() {
                return false;
            }

            //</editor-fold>

            //<editor-fold desc="Person">

            @NotNull
            @Override
            public String getUserId() {
                return mUserId;
            }

            @Override
            @NotNull
            public SocialStatus getSocialStatus() {
                return mSocialStatus;
            }

            //</editor-fold>

            //<editor-fold desc="Bundleable">

            /* Bundle keys */
            private static final String CLASSNAME = "CLASSNAME";
            private static final String USER_ID = "USER_ID";
            private static final String FIRSTNAME = "FIRSTNAME";
            private static final String LASTNAME = "LASTNAME";
            private static final String AVATAR = "AVATAR";
            private static final String STATUS = "STATUS";
            private static final String LAST_UPDATE = "LAST_UPDATE";
            private static final String LAST_ACTIVITY = "LAST_ACTIVITY";
            private static final String VISIBLE_TO_OTHERS = "VISIBLE_TO_OTHERS";
            private static final String LATITUDE = "LATITUDE";
            private static final String LONGITUDE = "LONGITUDE";

            /**
             * Flattens the social status into three keys: status, last update and visibility. The
             * status text may be null.
             */
            @Override
            @NotNull
            public Bundle toBundle() {
                Bundle bundle = new Bundle();
                bundle.putString(CLASSNAME, PersonOverview.class.getName());
                bundle.putString(USER_ID, mUserId);
                bundle.putString(FIRSTNAME, mFirstName);
                bundle.putString(LASTNAME, mLastName);
                bundle.putString(AVATAR, mAvatar);
                bundle.putString(STATUS, mSocialStatus.getStatus());
                bundle.putLong(LAST_UPDATE, mSocialStatus.getLastUpdate());
                bundle.putLong(LAST_ACTIVITY, mTime);
                bundle.putBoolean(VISIBLE_TO_OTHERS, mSocialStatus.isVisibleToOthers());
                bundle.putFloat(LATITUDE, mLat);
                bundle.putFloat(LONGITUDE, mLng);
                return bundle;
            }

            /**
             * Reverses toBundle. The asserts are checked only when the VM has assertions enabled;
             * otherwise a missing string comes through as null, and a missing last update or
             * activity comes through as -1.
             */
            @NotNull
            public static PersonOverview fromBundle(@NotNull Bundle bundle) {

                /* Get the user id */
                String userId = bundle.getString(USER_ID);
                assert (userId != null);

                /* Get the firstname */
                String firstname = bundle.getString(FIRSTNAME);
                assert (firstname != null);

                /* Get the lastname */
                String lastname = bundle.getString(LASTNAME);
                assert (lastname != null);

                /* Get the avatar */
                String avatar = bundle.getString(AVATAR);
                assert (avatar != null);

                /* Get the rest of the social status elements */
                String status = bundle.getString(STATUS);
                long lastUpdate = bundle.getLong(LAST_UPDATE, -1);
                assert (lastUpdate > 0);
                // Visibility defaults to true when the key is missing.
                boolean visible = bundle.getBoolean(VISIBLE_TO_OTHERS, true);

                /* Create the social status object */
                SocialStatus socialStatus = new SocialStatusImpl(visible, status, lastUpdate);

                /* Get the location */
                float lat = bundle.getFloat(LATITUDE);
                float lng = bundle.getFloat(LONGITUDE);

                /* Get the last activity */
                long time = bundle.getLong(LAST_ACTIVITY, -1);
                assert (time > 0);

                /* Instantiate the user overview object */
                return new PersonOverview(userId, firstname, lastname, avatar, socialStatus, lat,
                        lng, time);
            }

//</editor-fold>
        }

        /**
         * Single-page listing over one mutable list of person overviews. Alongside the list it
         * keeps a map from "person/<userId>" to coordinates, and every method that changes the
         * list updates that map as well.
         */
        private static class PeopleDetailed implements People.Detailed {

            /**
             * A live view over mOverviews, so additions made by addPage or replacePages show up in
             * this page without adding a new one.
             */
            private final Listing.Detailed.Page mPage =
                    new Listing.Detailed.Page() {

                        @NotNull
                        @Override
                        public List<? extends Item.Overview> getContent() {
                            return mOverviews;
                        }

                        @Override
                        public int getCount() {
                            return mOverviews.size();
                        }
                    };

            private final boolean mList;
            private final List<Person.Overview> mOverviews;
            /**
             * Only ever holds mPage.
             */
            private final List<Listing.Detailed.Page> mPages = new ArrayList<>();
            private final Map<String, Locations.Coordinates> mCoordinates;

            /* Constructor */
            public PeopleDetailed(boolean list, @NotNull List<Person.Overview> data) {
                mList = list;
                mOverviews = data;
                mPages.add(mPage);
                // Duplicate user ids collapse into a single map entry; the last one wins.
                mCoordinates = new HashMap<>(mPage.getCount());
                for (Person.Overview item : data) {
                    // For example, user id 42 gives the key "person/42".
                    String key = "person/" + item.getUserId();
                    Locations.Coordinates coordinates =
                            new Locations.Coordinates(item.getLatitude(), item.getLongitude());
                    mCoordinates.put(key, coordinates);
                }
            }

            //<editor-fold desc="Item">

            @Override
            @NotNull
            public String getType() {
                return "people";
            }

            @Override
            @NotNull
            public String getName() {
                return App.get().getString(R.string.account_people);
            }

            //</editor-fold>

            //<editor-fold desc="Common">

            @Override
            @NotNull
            public String getSource() {
                return App.get().getSource();
            }

            @Override
            @NotNull
            public String getFullId() {
                return getSource() + ":/account_entries_people";
            }

            @Override
            public String getParentId() {
                return null;
            }

            //</editor-fold>

            //<editor-fold desc="Listing">

            @Override
            public Location getRequestLocation() {
                return null;
            }

            @Override
            public Listing.Detailed.Display getDefaultDisplay() {
                return null;
            }

            @Override
            public boolean displayList() {
                // Exactly one of list or grid is true, and the map view is always offered on top
                // of it.
                return mList;
            }

            @Override
            public boolean displayGrid() {
                return !mList;
            }

            @Override
            public boolean displayMap() {
                return true;
            }

            @Override
            public boolean displayAugmentedReality() {
                return false;
            }

            @Override
            public boolean displaySelectionByDefault() {
                return false;
            }

            @Override
            public int getCount() {
                return mOverviews.size();
            }

            @Override
            public boolean isSinglePage() {
                return true;
            }

            @NotNull
            @Override
            public List<Listing.Detailed.Page> getPages() {
                return mPages;
            }

            /**
             * Appends the person items of the incoming page to the single existing page instead of
             * adding a page, and skips any non-person items.
             */
            @Override
            public void addPage(@NotNull Listing.Detailed.Page page) {
                for (Item.Overview item : page.getContent()) {
                    if (item instanceof Person.Overview) {
                        Person.Overview personItem = (Person.Overview) item;
                        mOverviews.add(personItem);
                        String key = "person/" + personItem.getUserId();
                        Locations.Coordinates coordinates =
                                new Locations.Coordinates(item.getLatitude(),
                                        item.getLongitude());
                        mCoordinates.put(key, coordinates);
                    }
                }
            }

            /**
             * Ignores firstPage: it empties both the list and the map, then refills them from
             * every page of updatedListing.
             */
            @Override
            public void replacePages(int firstPage, @NotNull Listing.Detailed updatedListing) {
                mOverviews.clear();
                mCoordinates.clear();
                for (Listing.Detailed.Page page : updatedListing.getPages()) {
                    for (Item.Overview item : page.getContent()) {
                        if (item instanceof Person.Overview) {
                            Person.Overview personItem = (Person.Overview) item;
                            mOverviews.add(personItem);
                            String key = "person/" + personItem.getUserId();
                            Locations.Coordinates coordinates =
                                    new Locations.Coordinates(item.getLatitude(),
                                            item.getLongitude());
                            mCoordinates.put(key, coordinates);
                        }
                    }
                }
            }

            @Override
            public boolean hasMore() {
                return false;
            }

            @NotNull
            @Override
            public List<Listing.Detailed.Facet> getFacets() {
                return Collections.emptyList();
            }

            @Override
            public void revertFacets() {

            }

            @NotNull
            @Override
            public Map<String, Locations.Coordinates> getAllCoordinates() {
                return mCoordinates;
            }

            @NotNull
            @Override
            public Item.Comment[] getComments() {
                return new Item.Comment[0];
            }

            @Override
            @NotNull
            public Item.Deal[] getDeals() {
                return new Item.Deal[0];
            }

            @Override
            public String getPlaylistId() {
                return null;
            }

            /**
             * Goes through the MAIN bus, where Data is registered, so it triggers sync(0) rather
             * than refreshing this object directly.
             */
            @Override
            public void update() {
                Events.MAIN.post(UpdateEvent.INSTANCE);
            }

            //</editor-fold>

            //<editor-fold desc="Bundleable">

            /* Bundle keys */
            private static final String LIST = "LIST";
            private static final String SIZE = "SIZE";
            private static final String CLASSNAME = "CLASSNAME";

            /**
             * Items are stored as ITEM_0 to ITEM_(n-1) with their count under SIZE. The
             * coordinates map is not stored, because the constructor rebuilds it on restore.
             */
            @Override
            @NotNull
            public Bundle toBundle() {
                Bundle bundle = new Bundle();

                bundle.putString(CLASSNAME, PeopleDetailed.class.getName());

                /* Store if the display mode is list or grid */
                bundle.putBoolean(LIST, mList);
                int size = mOverviews.size();
                bundle.putInt(SIZE, size);
                for (int i = 0; i < size; i++) {
                    Item.Overview item = mOverviews.get(i);
                    bundle.putBundle("ITEM_" + i, item.toBundle());
                }

                return bundle;
            }

            @NotNull
            public static PeopleDetailed fromBundle(@NotNull Bundle bundle) {
                boolean list = bundle.getBoolean(LIST);
                // A missing SIZE reads as 0 and yields an empty listing.
                int size = bundle.getInt(SIZE);
                List<Person.Overview> overviews = new ArrayList<>(size);
                for (int i = 0; i < size; i++) {
                    Bundle itemBundle = bundle.getBundle("ITEM_" + i);
                    assert (itemBundle != null);
                    Person.Overview overview = (Person.Overview)
                            Bundleable.Extractor.fromBundle(itemBundle);
                    overviews.add(overview);
                }
                return new PeopleDetailed(list, overviews);
            }

            //</editor-fold>
        }

        /**
         * Plain holder for visibility, status text and last-update milliseconds, as used by the
         * overviews built in this enum.
         */
        private static class SocialStatusImpl implements SocialStatus {

            private String mUUID;
            private boolean mVisible;
            private String mStatus;
            private long mLastUpdate;

            /* Constructor */
            public SocialStatusImpl(boolean visible, String status, long lastUpdate) {
                mVisible = visible;
                mStatus = status;
                mLastUpdate = lastUpdate;
            }

            @Override
            public boolean isVisibleToOthers() {
                return mVisible;
            }

            @Override
            public String getStatus() {
                return mStatus;
            }

            @Override
            public long getLastUpdate() {
                return mLastUpdate;
            }
        }

        /* Request event */
        private static class RequestEvent implements Events.Event {

            public final String name;
            public final boolean update;
            /**
             * Comes from SpecialRequests.ALLSHEETS and is handed back to the eventCreator, so the
             * caller can match the reply to the id that request() returned.
             */
            public final int requestId;
            /**
             * Builds the success or failure event that onEventAsync posts on the DATA bus.
             */
            public final Requests.ItemEventCreator<Listing.Detailed> eventCreator;

            /* Constructor */
            private RequestEvent
                    (@NotNull String name, boolean update, int requestId,
                     @NotNull Requests.ItemEventCreator<Listing.Detailed> evtCreator) {
                this.name = name;
                this.update = update;
                this.requestId = requestId;
                eventCreator = evtCreator;
            }
        }

        /* Events */
        private enum UpdateRelayEvent implements Events.Event {
            INSTANCE
        }

        /* Events */
        private enum DummyEvent implements Events.Event {
            INSTANCE
        }

        /* Events */
        private static class PersonArrayEvent implements Events.Event {

            /**
             * People parsed from one server reply; the connected user and rejected entries are
             * already left out.
             */
            public final Person.Overview[] data;

            public PersonArrayEvent(@NotNull Person.Overview[] data) {
                this.data = data;
            }
        }

        /* Request method */
        public int request(@NotNull String name, boolean update,
                           @NotNull Requests.ItemEventCreator<Listing.Detailed> evtCreator) {

            /* Get an unused request id */
            int requestId = SpecialRequests.ALLSHEETS.nextRequestId();

            /* Create a request event */
            RequestEvent event = new RequestEvent(name, update, requestId, evtCreator);

            /* Post the request event and return the associated request id */
            Events.DATA.post(event);
            // Returns at once; the listing arrives later as the event built by evtCreator once
            // onEventAsync(RequestEvent) has run.
            return requestId;
        }

        /* Update event handler */
        public void onEvent(@NotNull UpdateEvent event) {
            /* Call sync without specifying a request id */
            sync(0);
        }

        /* Request event handler */
        public void onEventAsync(@NotNull RequestEvent event) {

            /* Check if we should update */
            if (event.update) {
                /* Sync using the request id */
                sync(event.requestId);
            }

            // If get() throws, the caller receives the failure event with the same request id
            // instead of a listing.
            try {
                /* Get people data */
                Listing.Detailed data = People.Data.MANAGER.get();

                /* Return a success event */
                Events.DATA.post(event.eventCreator.success(event.requestId, data));

            } catch (Exception e) { /* Return a failure event */
                Events.DATA.post(event.eventCreator.failure(event.requestId));
            }
        }

        /**
         * commit() writes synchronously, so the cache is already empty by the time CHANGED is
         * posted below.
         */
        @SuppressLint("CommitPrefEdits")
        private void clear() {
            mLock.lock();
            try {
                mPrefs.edit().clear().commit();
            } finally {
                mLock.unlock();
            }
            /* Post a people changed event */
            Events.DATA.post(PeopleEvent.CHANGED);
        }

        /**
         * Request id 0 marks a background update, which is announced by SyncingEvent. The server
         * is contacted only when online and a user is connected, and with no user the method
         * returns without posting anything more. The reply itself comes back through the parser
         * and creator below.
         */
        private void sync(int requestId) {
            if (requestId == 0) {
                /* Post a syncing event */
                Events.DATA.post(SyncingEvent.INSTANCE);
            }
            if (ConnectivityReceiver.Connectivity.MANAGER.isConnected()) {
                final Account.User user = Account.Connection.MANAGER.getUser();
                if (user == null) {
                    /* Do not sync if there's no user connected */
                    return;
                }
                try {
                    // The request body carries this location and the user's own coordinates from
                    // Account.Helper, encoded as UTF-8 JSON and sent with the user's auth.
                    Location location = Locations.LISTENER.getLocationOrOverride();
                    JSONObject jsonRequest = new JSONObject();

                    jsonRequest.put("latitude", location.getLatitude());
                    jsonRequest.put("longitude", location.getLongitude());
                    jsonRequest.put("maxDistance", 0);
                    jsonRequest.put("coordinates", Account.Helper.createUserLocation());

                    NetworkRequests.NOT_CACHED.postJSON(PEOPLE_URL, null, null,
                            jsonRequest.toString().getBytes("UTF-8"),
                            user.auth, new JSONParser<Person.Overview[]>() {

                                @NotNull
                                @Override
                                public Person.Overview[] parse(@NotNull JSONObject jsonData,
                                                               int requestId) {

                                    /* Get the people array */
                                    JSONArray jsonPeople = jsonData.optJSONArray("array");
                                    // A reply without an "array" field is treated as an error
                                    // rather than as an empty list, so no PersonArrayEvent is
                                    // built from it.
                                    if (jsonPeople == null) {
                                        throw new NullPointerException();
                                    }

                                    /* Create an array of overview items */
                                    List<Person.Overview> overviews = new ArrayList<>(jsonPeople.length());

                                    /* Loop over the json array */
                                    for (int idx = 0, count = jsonPeople.length(); idx < count; ++idx) {

                                        /* Get the current person as a json object */
                                        JSONObject jsonPerson = jsonPeople.optJSONObject(idx);
                                        // Each person is skipped, not fatal, when it is not an
                                        // object, has no uuid, is deleted, has no user id, is the
                                        // connected user, has no coordinates or "updated" field,
                                        // or has an unparsable date.
                                        if (jsonPerson == null) {
                                            continue;
                                        }

                                        /* Get and check uuid */
                                        String uuid = jsonPerson.optString("uuid");
                                        if (uuid == null || uuid.isEmpty()) {
                                            continue;
                                        }

                                        /* Get and check if deleted */
                                        boolean deleted = jsonPerson.optBoolean("is_deleted", false);
                                        if (deleted) {
                                            continue;
                                        }

                                        String userId = jsonPerson.optString("user_id", null);
                                        // Leaving out the connected user keeps it from appearing
                                        // twice, since get() already adds it at the top.
                                        if (userId == null || userId.equals(user.id))
                                            continue;
                                        String lastUpdate = jsonPerson.optString("updated", null);
                                        String status = jsonPerson.optString("status", null);
                                        boolean visibility = jsonPerson.optBoolean("visibility", false);

                                        JSONObject jsonUserParams = jsonPerson.optJSONObject("parameters_user");
                                        // Without a parameters_user object the names default to
                                        // empty strings and the avatar to null.
                                        String firstname = jsonUserParams == null ?
                                                "" : jsonUserParams.optString("firstname", "");
                                        String lastname = jsonUserParams == null ?
                                                "" : jsonUserParams.optString("lastname", "");
                                        String avatar = jsonUserParams == null ?
                                                null : jsonUserParams.optString("avatar", null);
                                        String lastActivity = jsonUserParams == null ?
                                                null : jsonUserParams.optString("last_activity", null);

                                        JSONObject jsonCoordinates = jsonPerson.optJSONObject("coordinates");
                                        // The coordinates object is required, but a latitude or
                                        // longitude missing inside it becomes NaN.
                                        if (jsonCoordinates == null || lastUpdate == null)
                                            continue;

                                        final float latitude = (float) jsonCoordinates.optDouble("latitude", Double.NaN);
                                        final float longitude = (float) jsonCoordinates.optDouble("longitude", Double.NaN);

                                        try {
                                            // An empty "updated" string gives 0 instead of a parse
                                            // error; a non-empty string that Account.DATE_FORMAT
                                            // cannot parse throws ParseException.
                                            long lastUpdateTime = lastUpdate.isEmpty() ? 0 :
                                                    Account.DATE_FORMAT.parse(lastUpdate).getTime();
                                            long lastActivityTime = lastActivity == null || lastActivity.isEmpty() ? 0 :
                                                    Account.DATE_FORMAT.parse(lastActivity).getTime();

                                            /* Build the people User overview object */
                                            SocialStatus socialStatus = new SocialStatusImpl(visibility,
                                                    status, lastUpdateTime);
                                            Person.Overview overview = new PersonOverview(
                                                    userId, firstname, lastname, avatar, socialStatus,
                                                    latitude, longitude, lastActivityTime);
                                            overviews.add(overview);
                                        } catch (ParseException e) {
                                            // Only this person is dropped; the others in the reply
                                            // are kept.
                                            continue; // Ignore and continue
                                        }


                                    }

                                    /* Return the array of overview items */
                                    return overviews.toArray(new Person.Overview[overviews.size()]);
                                }
                            },
                            new Requests.EventCreator<Person.Overview[]>() {

                                @NotNull
                                @Override
                                public Events.Event success(int requestId, @NotNull Person.Overview[] items) {
                                    // The resulting event is what onEventAsync(PersonArrayEvent)
                                    // handles to rewrite the cache.
                                    return new PersonArrayEvent(items);
                                }

                                @NotNull
                                @Override
                                public Events.Event failure(int requestId) {
                                    return NoUpdateEvent.FAILED_LISTING;
                                }
                            },
                            0, true);

                } catch (Exception e) {
                    // Any exception while building the JSON body or sending the request is
                    // reported as a failed listing rather than propagated.
                    Events.DATA.post(NoUpdateEvent.FAILED_LISTING);
                }

            } else {
                /* Don't empty the cache but send an offline event */
                Events.DATA.post(NoUpdateEvent.OFFLINE);
            }
        }

        /* Person array event handler */
        @SuppressLint("CommitPrefEdits")
        public void onEventAsync(@NotNull PersonArrayEvent event) {
            /* Acquire the lock */
            mLock.lock();

            // The clear and the rewrite both happen inside the same lock, so get() on another
            // thread sees either the old cache or the complete new one.
            try {
                /* Clear all entries */
                mPrefs.edit().clear().commit();

                /* Create an editor for batch update */
                SharedPreferences.Editor editor = mPrefs.edit();

                App.get().getDeviceSelector().equals("android");

                /* Loop over people and write them out */
                for (Person.Overview item : event.data) {
                    /* Create a parcel and write the item as a bundle into it */
                    Bundle bundle = item.toBundle();
                    // Same encoding that get() reverses: bundle, then parcel, then marshalled
                    // bytes, then URL-safe base64 stored under the item's full id.
                    Parcel parcel = Parcel.obtain();
                    parcel.writeBundle(bundle);

                    /* Get the parcel as bytes and encode into a string */
                    String string = B64.URL_SAFE.encode(parcel.marshall());

                    /* Recycle the parcel */
                    parcel.recycle();

                    /* Write the encoded string into the editor */
                    editor.putString(item.getFullId(), string);
                }

                /* Commit the edits */
                editor.commit();

            } finally {
                // Unlocking before posting CHANGED lets listeners on other threads call get()
                // without waiting on this handler.
                mLock.unlock();
            }

            /* Post a people changed event */
            Events.DATA.post(PeopleEvent.CHANGED);
        }
    }
}
