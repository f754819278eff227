/*
 * Keeps the signed-in user's social status, a status text and whether it is visible to others, in
 * private preferences and keeps it in step with the server, mostly through events posted on two
 * buses. A SocialStatusChangeEvent saves the change locally, stamps it with the time in TIME and
 * pushes it. A successful push posts an UpdateEvent, which fetches the server list and replaces
 * the stored copy while keeping any local change newer than it. Losing the login clears the store,
 * restored connectivity pushes a pending change again, and readers take snapshots through get. The
 * same manager also uploads or removes the user's avatar.
 */
package fr.talrira.core.types;

import static fr.talrira.core.json.requests.NetworkRequests.NOT_CACHED;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import fr.talrira.core.App;
import fr.talrira.core.ConnectivityReceiver;
import fr.talrira.core.ConnectivityReceiver.Connectivity;
import fr.talrira.core.Events;
import fr.talrira.core.Events.Event;
import fr.talrira.core.NotNull;
import fr.talrira.core.Requests;
import fr.talrira.core.json.requests.JSONParser;
import fr.talrira.core.types.Account.Connection;
import fr.talrira.core.types.Account.User;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public interface SocialStatus
{
    /**
     * Single-instance manager whose preference keys are UUID (the server record id), STATUS,
     * VISIBLE, LAST_UPDATE (the server's updated time of the stored copy, in milliseconds) and
     * TIME (when a local change was made, 0 when none waits to be pushed).
     */
    public enum Data
    {
        /**
         * Built on first reference, which is also when it registers with the buses; until then no
         * event reaches it.
         */
        MANAGER;

        /**
         * Server times have six fraction digits, microseconds: a time is written with its
         * milliseconds followed by 000 and read from the first three digits. DateFormat is not
         * thread-safe, and the change handler and the sync's parser run on different threads, so
         * each use makes its own.
         */
        private final static String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'000'Z";
        private final static String DATE_PARSE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";

        private final String SOURCE = App.get().getSource();
        private final String SERVER = App.API.getServer();
        /**
         * Status records live in this collection: a new record is posted to it, and an existing
         * one is put to this URL plus its uuid.
         */
        private final String SOCIAL_STATUS_URL = SERVER + "/myaccount/objecttypes/socialStatus/objects";
        private final String USER_URL = SERVER + "/myaccount/user";
        private final String UPLOAD_AVATAR_URL = USER_URL + "/upload/avatar";

        /**
         * Written with commit rather than apply throughout, so a value is visible to the very next
         * read, such as commit reading STATUS right after the change handler stores it.
         */
        private SharedPreferences mPrefs = App.get().getSharedPreferences("socialstatus", Context.MODE_PRIVATE);
        /**
         * Held by get, clear and the server-copy replacement, so a snapshot never falls between
         * the replacement's clear and its rewrite and sees only defaults.
         */
        private Lock mLock = new ReentrantLock();

        // ================================================================

        private static enum DummyEvent implements Event
        {
            INSTANCE
        };

        /**
         * Posted on the data bus when the account needs a login or disconnects, so the wipe
         * happens in its onEventAsync handler.
         */
        private static enum ClearEvent implements Event
        {
            INSTANCE
        };

        /**
         * Carries the copy parsed from the server list from the sync request to the handler that
         * stores it.
         */
        private static class SocialStatusDataEvent implements Event
        {
            public final SocialStatusImpl data;

            public SocialStatusDataEvent(@NotNull SocialStatusImpl data)
            {
                this.data = data;
            }
        }

        /**
         * Wraps a caller's Runnable so that it is posted to the main bus and run by
         * onEventMainThread.
         */
        private static class CallbackEvent implements Event
        {
            public final Runnable callback;

            public CallbackEvent(@NotNull Runnable callback)
            {
                this.callback = callback;
            }
        }

        // ================================================================

        Data()
        {
            Events.MAIN.register(this);
            Events.DATA.register(this);
        }

        // ================================================================

        @NotNull
        public SocialStatus get()
        {
            // Builds a fresh snapshot on each call: with nothing stored it has a null uuid, no
            // status, not visible and last update -1. The pending TIME is not part of it.
            mLock.lock();
            try {
                final SharedPreferences prefs = mPrefs;
                final boolean visible = prefs.getBoolean("VISIBLE", false);
                final String status = prefs.getString("STATUS", null);
                final long lastUpdate = prefs.getLong("LAST_UPDATE", -1);
                final String uuid = prefs.getString("UUID", null);
                return new SocialStatusImpl(uuid, visible, status, lastUpdate);
            } finally {
                mLock.unlock();
            }
        }

        /**
         * Scales the image down, re-encodes it as JPEG at quality 80 and sends it as a one-part
         * multipart form; imgSrc must hold an image BitmapFactory can decode. A success announces
         * the connection's user with a UserUpdateEvent.
         */
        public void uploadAvatar(final byte[] imgSrc)
        {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the size, without allocating pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(imgSrc, 0, imgSrc.length, options);

            if ((options.outWidth > 512) || (options.outHeight > 512)) {
                final int max = Math.max(options.outWidth, options.outHeight);
                // Integer ratio of the longer side to 512: a 1300 by 900 image gives 1300 / 512 =
                // 2 and is decoded at about 650 by 450. The decoder rounds the factor down to a
                // power of two, so a 1600 side gives 3, is used as 2 and leaves 800.
                options.inSampleSize = max / 512;
            }
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeByteArray(imgSrc, 0, imgSrc.length, options);
            ByteArrayOutputStream streamBmp = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, streamBmp);
            byte[] newAvatar = streamBmp.toByteArray();

            final ByteArrayOutputStream stream = new ByteArrayOutputStream();
            try {
                final String boundary = "~~~B*O*U*N*D*A*R*Y*~~~~";
                // The body is the boundary line, one part header, a blank line, the JPEG bytes, a
                // newline and the boundary again. The same boundary string is also passed to
                // postJSON.
                stream.write(("--" + boundary).getBytes());
                stream.write("\nContent-Disposition: form-data;Content-Type: application/octet-stream;Content-Transfer-Encoding: binary;id=\"avatarUpload\";name=\"avatarUpload\";filename=\"avatarUpload.jpg\"\n\n".getBytes());
                stream.write(newAvatar);
                stream.write("\n".getBytes());
                stream.write("--~~~B*O*U*N*D*A*R*Y*~~~~".getBytes());
            } catch (IOException e) {
                // Writing to a ByteArrayOutputStream does not fail, so this wrap only satisfies
                // the checked exception.
                throw new RuntimeException(e);
            } finally {
                try {
                    stream.close();
                } catch (IOException e) {
                    // That's fine.
                }
            }

            final byte[] formData = stream.toByteArray();
            NOT_CACHED.postJSON(
                UPLOAD_AVATAR_URL, formData, "~~~B*O*U*N*D*A*R*Y*~~~~", null,
                Connection.MANAGER.getUser().auth, new JSONParser<Boolean>()
                {
                    @Override
                    @NotNull
                    public Boolean parse(@NotNull JSONObject object, int requestId)
                    {
                        return true;
                    }
                },
                new Requests.EventCreator<Boolean>()
                {
                    @SuppressLint("CommitPrefEdits")
                    @Override
                    @NotNull
                    public Event success(int requestId, @NotNull Boolean item)
                    {
                        // check runs before getUser, so the event is built from whatever user the
                        // connection holds after it.
                        Connection.MANAGER.check();
                        return new Account.UserUpdateEvent(Connection.MANAGER.getUser());
                    }

                    @Override
                    @NotNull
                    public Event failure(int requestId)
                    {
                        return DummyEvent.INSTANCE;
                    }
                },
                0, true);
        }

        /**
         * Clears the avatar by putting an empty avatar field on the user. A JSON or encoding error
         * is only printed, and then no request is sent; a success is handled as for an upload.
         */
        public void removeAvatar()
        {
            try {
                JSONObject object = new JSONObject();
                object.put("avatar", "");
                NOT_CACHED.putJSON(
                    USER_URL, null, null, object.toString().getBytes("UTF-8"),
                    Connection.MANAGER.getUser().auth, new JSONParser<Boolean>()
                    {
                        @Override
                        @NotNull
                        public Boolean parse(@NotNull JSONObject object, int requestId)
                        {
                            return true;
                        }
                    },
                    new Requests.EventCreator<Boolean>()
                    {
                        @SuppressLint("CommitPrefEdits")
                        @Override
                        @NotNull
                        public Event success(int requestId, @NotNull Boolean item)
                        {
                            Connection.MANAGER.check();
                            return new Account.UserUpdateEvent(Connection.MANAGER.getUser());
                        }

                        @Override
                        @NotNull
                        public Event failure(int requestId)
                        {
                            return DummyEvent.INSTANCE;
                        }
                    },
                    0, true);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        /**
         * Receives the callbacks of a SocialStatusChangeEvent, which are posted on the main bus.
         */
        public void onEventMainThread(@NotNull CallbackEvent event)
        {
            event.callback.run();
        }

        @SuppressLint("CommitPrefEdits")
        public void onEventAsync(@NotNull SocialStatusChangeEvent event)
        {
            final User user = Connection.MANAGER.getUser();
            if (user != null) {
                final SharedPreferences prefs = mPrefs;
                prefs.edit().putLong("TIME", System.currentTimeMillis()).putString(
                    "STATUS", event.status).putBoolean("VISIBLE", event.visible).commit();

                if (event.success != null) {
                    Events.MAIN.post(new CallbackEvent(event.success));
                }
                commit(user);
            } else if (event.failure != null) {
                Events.MAIN.post(new CallbackEvent(event.failure));
            }
        }

        void start()
        {
            // We must be called in order to have Events.MAIN registering us.
        }

        /**
         * A fresh user profile starts a sync of the status for that user.
         */
        public void onEvent(@NotNull Account.GetUserInfoEvent e)
        {
            Events.DATA.post(new UpdateEvent(e.user));
        }

        /**
         * Both this handler and the disconnection handler wipe the stored status through
         * ClearEvent.
         */
        public void onEvent(@NotNull Account.NeedLoginEvent e)
        {
            Events.DATA.post(ClearEvent.INSTANCE);
        }

        public void onEvent(@NotNull Account.DisconnectionEvent e)
        {
            Events.DATA.post(ClearEvent.INSTANCE);
        }

        /**
         * Pushes again only when a local change is newer than the stored server copy: TIME 5000
         * against LAST_UPDATE 4000 pushes, TIME 3000 does not. With nothing stored, get gives -1,
         * so 0 > -1 passes and commit's own TIME check stops it.
         */
        public void onEvent(@NotNull ConnectivityReceiver.ConnectivityRestoredEvent event)
        {
            final SocialStatus socialStatus = get();
            final SharedPreferences prefs = mPrefs;
            final long time = prefs.getLong("TIME", 0);
            if (time > socialStatus.getLastUpdate()) {
                final User user = Connection.MANAGER.getUser();
                if (user != null) {
                    commit(user);
                }
            }
        }

        /**
         * Sends the pending change, if any, as status, visibility, updated (from TIME) and the
         * user's coordinates. With a known uuid the record is put in place. Otherwise a record is
         * posted with a fresh random uuid, which is not saved here but comes back through the sync
         * that the success starts. JSON and encoding errors are rethrown unchecked.
         */
        private void commit(@NotNull final User user)
        {
            try {
                final SharedPreferences prefs = mPrefs;
                final long lastUpdate = prefs.getLong("LAST_UPDATE", 0);
                final long time = prefs.getLong("TIME", 0);
                final String uuid = prefs.getString("UUID", null);
                // TIME 0 means no change is pending, even when a sync without a usable entry
                // stored a LAST_UPDATE of -1.
                if ((time > 0) && (lastUpdate < time)) {
                    // Push to the server.
                    if ((uuid != null) && (uuid.length() > 0)) {
                        final JSONObject object = new JSONObject();
                        final String status = prefs.getString("STATUS", null);
                        if (status != null) {
                            object.put("status", status);
                        }
                        object.put("visibility", prefs.getBoolean("VISIBLE", false));
                        // Sending TIME as updated lets a later sync's LAST_UPDATE catch up with
                        // TIME: when the server returns it, .123 written as .123000 parses back to
                        // the same millisecond, time > lastUpdate no longer holds and the change
                        // counts as pushed.
                        object.put("updated", new SimpleDateFormat(DATE_FORMAT).format(new Date(time)));
                        object.put("coordinates", Account.Helper.createUserLocation());
                        NOT_CACHED.putJSON(
                            SOCIAL_STATUS_URL + "/" + uuid, null, null, object.toString().getBytes("UTF-8"), user.auth,
                            new JSONParser<Boolean>()
                            {
                                @Override
                                @NotNull
                                public Boolean parse(@NotNull JSONObject object, int requestId)
                                {
                                    return true;
                                }
                            },
                            new Requests.EventCreator<Boolean>()
                            {
                                @SuppressLint("CommitPrefEdits")
                                @Override
                                @NotNull
                                public Event success(int requestId, @NotNull Boolean item)
                                {
                                    // Marks the change as pushed, unless a newer one is pending,
                                    // then the update event re-reads the server copy, which sets
                                    // LAST_UPDATE.
                                    if (prefs.getLong("TIME", 0) == time) {
                                        prefs.edit().putLong("TIME", 0).commit();
                                    }

                                    // The sync re-reads the server list, so after each push the
                                    // stored copy, LAST_UPDATE included, follows the server.
                                    return new UpdateEvent(user);
                                }

                                @Override
                                @NotNull
                                public Event failure(int requestId)
                                {
                                    return DummyEvent.INSTANCE;
                                }
                            },
                            0, true);
                    } else {
                        final JSONObject object = new JSONObject();
                        object.put("uuid", UUID.randomUUID().toString());
                        final String status = prefs.getString("STATUS", null);
                        if (status != null) {
                            object.put("status", status);
                        }
                        object.put("visibility", prefs.getBoolean("VISIBLE", false));
                        object.put("updated", new SimpleDateFormat(DATE_FORMAT).format(new Date(time)));
                        object.put("coordinates", Account.Helper.createUserLocation());
                        NOT_CACHED.postJSON(
                            SOCIAL_STATUS_URL, null, null, object.toString().getBytes("UTF-8"), user.auth,
                            new JSONParser<Boolean>()
                            {
                                @Override
                                @NotNull
                                public Boolean parse(@NotNull JSONObject object, int requestId)
                                {
                                    return true;
                                }
                            },
                            new Requests.EventCreator<Boolean>()
                            {
                                @SuppressLint("CommitPrefEdits")
                                @Override
                                @NotNull
                                public Event success(int requestId, @NotNull Boolean item)
                                {
                                    // The same guard as for an update: a change made while this
                                    // post was in flight keeps its TIME.
                                    if (prefs.getLong("TIME", 0) == time) {
                                        prefs.edit().putLong("TIME", 0).commit();
                                    }

                                    // The sync is also how the uuid generated above reaches the
                                    // store.
                                    return new UpdateEvent(user);
                                }

                                @Override
                                @NotNull
                                public Event failure(int requestId)
                                {
                                    return DummyEvent.INSTANCE;
                                }
                            },
                            0, false);
                    }
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        /**
         * Wipes every key, TIME included, so an unpushed change is dropped.
         */
        public void onEventAsync(@NotNull Data.ClearEvent event)
        {
            clear();
        }

        public void onEvent(@NotNull UpdateEvent event)
        {
            // requestId 0 marks a first attempt, which announces SyncingEvent.
            sync(event.user, 0);
        }

        @SuppressLint("CommitPrefEdits")
        private void clear()
        {
            mLock.lock();
            try {
                mPrefs.edit().clear().commit();
            } finally {
                mLock.unlock();
            }
            // CHANGED is posted after the lock is released.
            Events.DATA.post(SocialStatusEvent.CHANGED);
        }

        /**
         * Replaces the whole stored copy with the server copy under the lock. A local change newer
         * than the server copy is still to be pushed: its status, visibility and TIME stay.
         */
        @SuppressLint("CommitPrefEdits")
        public void onEventAsync(@NotNull SocialStatusDataEvent event)
        {
            mLock.lock();
            try {
                final long time = mPrefs.getLong("TIME", 0);
                // Example: a local TIME of 5000 against a server copy updated at 4000 keeps the
                // local status, visibility and TIME; a server copy at 6000 wins and TIME becomes
                // 0. An empty result, with -1, also keeps a pending change.
                final boolean pending = (time > 0) && (time > event.data.getLastUpdate());
                final String status = mPrefs.getString("STATUS", null);
                final boolean visible = mPrefs.getBoolean("VISIBLE", false);
                // The local values are read before this clear because it drops them.
                mPrefs.edit().clear().commit();
                final SharedPreferences.Editor editor = mPrefs.edit();
                final SocialStatusImpl socialStatus = event.data;
                editor.putString("UUID", socialStatus.getUUID());
                editor.putString("STATUS", pending ? status : socialStatus.getStatus());
                editor.putLong("LAST_UPDATE", socialStatus.getLastUpdate());
                editor.putBoolean("VISIBLE", pending ? visible : socialStatus.isVisibleToOthers());
                editor.putLong("TIME", pending ? time : 0);
                editor.commit();
            } finally {
                mLock.unlock();
            }
            Events.DATA.post(SocialStatusEvent.CHANGED);
        }

        /**
         * Fetches the user's status records and turns the first usable one into a
         * SocialStatusDataEvent. With no connection it posts NoUpdateEvent.OFFLINE without a
         * request, and a failed request gives NoUpdateEvent.FAILED.
         */
        private void sync(@NotNull final User user, int requestId)
        {
            if (requestId == 0) {
                Events.DATA.post(SyncingEvent.INSTANCE);
            }

            if (Connectivity.MANAGER.isConnected()) {
                NOT_CACHED.getJSON(
                    SOCIAL_STATUS_URL, null, null, user.auth, new JSONParser<SocialStatusImpl>()
                {
                    @Override
                    @NotNull
                    public SocialStatusImpl parse(@NotNull JSONObject json, int requestId)
                    {
                        // The first entry that is an object, is not deleted, belongs to this user,
                        // has a uuid and has an updated field wins; an entry without user_id
                        // counts as the user's.
                        final JSONArray array = json.optJSONArray("array");
                        final int n = (array == null) ? 0 : array.length();

                        for (int i = 0; i < n; ++i) {
                            try {
                                final JSONObject o = array.optJSONObject(i);
                                if (o == null) {
                                    continue;
                                }

                                final boolean deleted = o.optBoolean("is_deleted", false);
                                if (deleted) {
                                    continue;
                                }

                                final String userId = o.optString("user_id", null);
                                if (userId != null) {
                                    if (!userId.equals(user.id)) {
                                        continue;
                                    }
                                }

                                final String uuid = o.optString("uuid", null);
                                if ((uuid == null) || (uuid.length() == 0)) {
                                    continue;
                                }

                                final String updated = o.optString("updated", null);
                                final String status = o.optString("status", null);
                                final boolean visible = o.optBoolean("visibility", false);

                                // An entry with no updated field is passed over; an empty one is
                                // read as 0.
                                if (updated != null) {
                                    // The fraction is cut to three digits so that SSS reads
                                    // milliseconds: .123456 becomes .123. With exactly three
                                    // digits the pattern needs a fourth, so the text stays as it
                                    // is.
                                    return new SocialStatusImpl(
                                        uuid, visible, status,
                                        updated.isEmpty() ? 0 : new SimpleDateFormat(DATE_PARSE_FORMAT).parse(
                                            updated.replaceFirst("(\\.\\d{3})\\d+", "$1")).getTime());
                                }
                            } catch (ParseException e) {
                                // We will go to the next.
                            }
                        }

                        // Nothing usable: the stored copy gets no uuid and -1, so the next push
                        // posts a new record.
                        return new SocialStatusImpl(null, false, null, -1);
                    }
                }, new Requests.EventCreator<SocialStatusImpl>()
                {
                    @Override
                    @NotNull
                    public Event success(int requestId, @NotNull SocialStatusImpl item)
                    {
                        // Storing happens in the async handler, not in the request's callback.
                        return new SocialStatusDataEvent(item);
                    }

                    @Override
                    @NotNull
                    public NoUpdateEvent failure(int requestId)
                    {
                        return NoUpdateEvent.FAILED;
                    }
                }, 0);
            } else {
                Events.DATA.post(NoUpdateEvent.OFFLINE);
            }
        }

        // ================================================================

        private static class SocialStatusImpl implements SocialStatus
        {
            /**
             * The fields are set only by the constructor; getUUID is outside the interface and
             * used by the store replacement.
             */
            private String mUUID;
            private boolean mVisible;
            private String mStatus;
            private long mLastUpdate;

            public SocialStatusImpl(String uuid, boolean visible, String status, long lastUpdate)
            {
                mUUID = uuid;
                mVisible = visible;
                mStatus = status;
                mLastUpdate = lastUpdate;
            }

            public boolean isVisibleToOthers()
            {
                return mVisible;
            }

            public String getStatus()
            {
                return mStatus;
            }

            public long getLastUpdate()
            {
                return mLastUpdate;
            }

            public String getUUID()
            {
                return mUUID;
            }
        }
    }

    // ================================================================

    enum SyncingEvent implements Event
    {
        /**
         * Posted when a first sync attempt starts, before the connectivity check; it is followed
         * by OFFLINE, FAILED or, after a stored result, CHANGED.
         */
        INSTANCE
    }

    enum NoUpdateEvent implements Event
    {
        /**
         * OFFLINE when no request was made for lack of connection, FAILED when the request failed;
         * either way the stored copy is unchanged.
         */
        OFFLINE, FAILED
    }

    enum SocialStatusEvent implements Event
    {
        /**
         * Posted after the store is cleared or replaced by a server copy, not after a local change
         * alone.
         */
        CHANGED
    }

    // #####################
    // # === COMMANDS === #
    // ###################

    class SocialStatusChangeEvent implements Event
    {
        public final boolean visible;
        public final String status;

        /**
         * Optional: success runs once the change is saved locally, failure only when no user is
         * signed in, and both run through the main bus.
         */
        public final Runnable success;
        public final Runnable failure;

        public SocialStatusChangeEvent(@NotNull boolean visible, @NotNull String status)
        {
            // The two-argument form carries no callbacks.
            this(visible, status, null, null);
        }

        public SocialStatusChangeEvent(
            @NotNull boolean visible, @NotNull String status, Runnable success, Runnable failure)
        {
            this.visible = visible;
            this.status = status;
            this.success = success;
            this.failure = failure;
        }
    }

    // #################
    // # === DATA === #
    // ###############

    class UpdateEvent implements Event
    {
        /**
         * The user whose records a sync fetches and whose id filters them.
         */
        public final User user;

        public UpdateEvent(@NotNull User user)
        {
            this.user = user;
        }
    }

    // =====================================================================

    boolean isVisibleToOthers();

    /**
     * Null when none is stored.
     */
    String getStatus();

    /**
     * The server's updated time of the stored copy in milliseconds: -1 when nothing is stored or
     * the server had no usable record, 0 when its updated field was empty.
     */
    long getLastUpdate();
}
