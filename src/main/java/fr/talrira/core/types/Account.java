package fr.talrira.core.types;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.util.Log;

import fr.talrira.core.App;
import fr.talrira.core.Events;
import fr.talrira.core.Locations;
import fr.talrira.core.NotNull;
import fr.talrira.core.json.requests.NetworkRequests;

import java.net.HttpURLConnection;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in user and what depends on it.
 */
public final class Account {

    /**
     * The form of the server's dates, in UTC, for example "2014-05-01T12:30:00". A DateFormat is
     * not thread-safe: callers on several threads must not share a parse at the same time.
     */
    public static final DateFormat DATE_FORMAT;

    static {
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        DATE_FORMAT = format;
    }

    private Account() {
    }

    /**
     * A kind of item that needs a signed-in user.
     */
    public interface Feature extends Item {
    }

    /**
     * The record of a user; auth is the token sent with the requests made on the user's behalf.
     */
    public static class User {

        public String id;
        public String firstname;
        public String lastname;
        public String avatar;
        public String auth;

        public User() {
        }
    }

    /**
     * The session of the signed-in user. Signing in is outside this program: the session is the one
     * kept in the "account" preferences (its "auth" token, and the user record that check() stores).
     */
    public enum Connection {
        MANAGER;

        private static final String[] FIELDS = {"id", "firstname", "lastname", "avatar"};

        @NotNull
        private SharedPreferences prefs() {
            return App.get().getSharedPreferences("account", Context.MODE_PRIVATE);
        }

        /**
         * Starts the features that follow the account (people nearby, the social status), then
         * checks the kept session with the server on a background thread.
         */
        public void start() {
            People.Data.MANAGER.start();
            SocialStatus.Data.MANAGER.start();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    check();
                }
            }).start();
        }

        /**
         * The signed-in user, or null.
         */
        public User getUser() {
            final SharedPreferences prefs = prefs();
            final String auth = prefs.getString("auth", null);
            if (auth == null) {
                return null;
            }
            final User user = new User();
            user.auth = auth;
            user.id = prefs.getString(FIELDS[0], null);
            user.firstname = prefs.getString(FIELDS[1], null);
            user.lastname = prefs.getString(FIELDS[2], null);
            user.avatar = prefs.getString(FIELDS[3], null);
            return user;
        }

        /**
         * Reloads the user record from the server before returning, then posts GetUserInfoEvent,
         * or NeedLoginEvent when the server refuses the session. Without a session it does nothing.
         */
        public void check() {
            final User user = getUser();
            if (user == null) {
                return;
            }
            try {
                final JSONObject json = new JSONObject(new String(NetworkRequests.http("GET",
                        App.API.getServer() + "/myaccount/user", null, null, user.auth), "UTF-8"));
                final SharedPreferences.Editor editor = prefs().edit();
                for (String field : FIELDS) {
                    editor.putString(field, json.optString(field, null));
                }
                editor.commit();
                Events.DATA.post(new GetUserInfoEvent(getUser()));
            } catch (NetworkRequests.HttpException e) {
                if (e.code == HttpURLConnection.HTTP_UNAUTHORIZED || e.code == HttpURLConnection.HTTP_FORBIDDEN) {
                    Events.DATA.post(NeedLoginEvent.INSTANCE);
                }
            } catch (Exception e) {
                Log.e("Talrira", "Failed to check the session.", e);
            }
        }
    }

    /**
     * The record of the user has changed.
     */
    public static final class UserUpdateEvent implements Events.Event {

        public final User user;

        public UserUpdateEvent(User user) {
            this.user = user;
        }
    }

    /**
     * Fresh user information has arrived from the server.
     */
    public static final class GetUserInfoEvent implements Events.Event {

        @NotNull
        public final User user;

        public GetUserInfoEvent(@NotNull User user) {
            this.user = user;
        }
    }

    /**
     * The server refused the session: the user must sign in again.
     */
    public enum NeedLoginEvent implements Events.Event {
        INSTANCE
    }

    /**
     * The user has signed out.
     */
    public enum DisconnectionEvent implements Events.Event {
        INSTANCE
    }

    public static final class Helper {

        private Helper() {
        }

        /**
         * The current coordinates of the user, as JSON for the server.
         */
        @NotNull
        public static JSONObject createUserLocation() throws JSONException {
            final Location location = Locations.LISTENER.getLocationOrOverride();
            return new JSONObject().put("latitude", location.getLatitude()).put("longitude", location.getLongitude());
        }
    }
}
