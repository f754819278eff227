package fr.talrira.core.types;

/**
 * The chat between the people of the account.
 */
public interface Chat {

    enum Data {
        MANAGER;

        /**
         * Starts the chat data; People.Data.start() calls it. The chat keeps nothing yet (no
         * conversation is stored or fetched), so there is nothing to load or to listen for.
         */
        void start() {
        }
    }
}
