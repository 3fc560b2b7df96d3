package nl.melsano.models.events;

/**
 * Posted when the sync has run long without changes, so the user may trigger it by hand.
 */
public final class SchedulerNotifyEvent {
}
