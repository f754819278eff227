package fr.talrira.core.types;

/**
 * The chat between the people of the account.
 */
public interface Chat {

    enum Data {
        MANAGER;

        /**
         * Starts the chat data; People.Data.start() calls it.
         */
        void start() {
            throw new UnsupportedOperationException("[people]");
        }
    }
}
