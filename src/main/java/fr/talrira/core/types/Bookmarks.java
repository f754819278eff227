package fr.talrira.core.types;

import fr.talrira.core.Events;
import fr.talrira.core.NotNull;

/**
 * The signed-in user's bookmarked items.
 */
public interface Bookmarks extends Account.Feature {

    interface Detailed extends Bookmarks, Listing.Detailed {
    }

    /**
     * Asks for a fresh copy for the given user.
     */
    final class UpdateEvent implements Events.Event {

        @NotNull
        public final Account.User user;

        public UpdateEvent(@NotNull Account.User user) {
            this.user = user;
        }
    }
}
