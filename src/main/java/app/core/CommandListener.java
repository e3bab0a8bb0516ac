/*
 * Gives buttons, gestures and dialogs one callback, onResult, which takes either a string or a
 * string array.
 */
package app.core;

/**
 * Receives commands and dialog answers: view ids as decimal strings, "AddEvent", "UpdateEvent",
 * a chosen button followed by its dialog's tag, or a String[] such as {"JumpYear", year}.
 */
public interface CommandListener {
    public void onResult(Object msg);
}
