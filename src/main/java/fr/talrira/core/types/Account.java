package fr.talrira.core.types;

import fr.talrira.core.Events;
import fr.talrira.core.NotNull;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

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
     * The session of the signed-in user.
     */
    public enum Connection {
        MANAGER;

        /**
         * The signed-in user, or null.
         */
        public User getUser() {
            throw new UnsupportedOperationException("[data]");
        }

        /**
         * Reloads the user record from the server before returning.
         */
        public void check() {
            throw new UnsupportedOperationException("[data]");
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
        public static JSONObject createUserLocation() {
            throw new UnsupportedOperationException("[data]");
        }
    }
}
