package fr.talrira.core.types;

import fr.talrira.core.NotNull;

/**
 * Web items: pages shown in a WebView.
 */
public interface Web {

    /**
     * A web item built from JSON in the app (fr.talrira.core.json.builders.WebBuilder.Prebuilt).
     * It is deliberately not declared a subtype of Web: an implementing class would then inherit
     * this member type, and the simple name Prebuilt inside it would mean this interface.
     */
    interface Prebuilt extends Item {

        /**
         * The address of the page.
         */
        @NotNull
        String getUrl();
    }
}
