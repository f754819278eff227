/*
 * Declares what every person item must expose, namely a user id, last activity time, a flag for
 * the current user and a social status.
 */
package fr.talrira.core.types;

import fr.talrira.core.NotNull;

public interface Person extends Item {

    //<editor-fold desc="Features">

    interface Overview extends Person, Item.Overview, WithDetailedView {

        @NotNull
        String getUserId();

        long getLastActivityTime();

        boolean isSelf();
    }

    interface Detailed extends Person, Item.Detailed {
    }

    //</editor-fold>

    @NotNull
    SocialStatus getSocialStatus();
}
