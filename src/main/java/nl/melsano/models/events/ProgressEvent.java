/*
 * An immutable progress report: a percent and a message to show with it.
 */
package nl.melsano.models.events;

public final class ProgressEvent {
    public final int percent;
    public final String message;

    public ProgressEvent(int percent, String message) {
        this.percent = percent;
        this.message = message;
    }
}
