/*
 * The event is immutable, and the one-argument constructor leaves message null. ScanResultActivity
 * receives it as a sticky event to toggle its progress view.
 */
package nl.melsano.models.events;

/**
 * Asks the screen to show (START) or hide (STOP) its progress indicator.
 */
public final class StartStopEvent {
    public enum Mode {START, STOP}

    public final Mode mode;
    public final String message;

    public StartStopEvent(Mode mode) {
        this(mode, null);
    }

    public StartStopEvent(Mode mode, String message) {
        this.mode = mode;
        this.message = message;
    }
}
