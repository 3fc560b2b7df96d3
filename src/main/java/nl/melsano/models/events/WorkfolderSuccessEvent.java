package nl.melsano.models.events;

/**
 * Posted when an attachment was sent.
 */
public final class WorkfolderSuccessEvent {
}
