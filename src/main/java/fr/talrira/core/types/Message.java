package fr.talrira.core.types;

/**
 * A text shown as it is.
 */
public interface Message extends Item {

    interface Detailed extends Message, Item.Detailed {

        CharSequence getText();
    }
}
