/*
 * A marker event with no data; posting it is the whole message.
 */
package nl.melsano.models.events;

public final class RefreshEvent {
}
