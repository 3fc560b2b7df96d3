/*
 * names starts as an empty list, so subscribers can iterate it without a null check; count is set
 * separately.
 */
package nl.melsano.models.events;

import java.util.ArrayList;
import java.util.List;

/**
 * The projects whose work folders changed, and how many changed.
 */
public final class QueueCompletedEvent {
    public List<String> names = new ArrayList<>();
    public int count;
}
