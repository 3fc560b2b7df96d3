/*
 * Bundles a list of names, a name-to-integer map and a separate count, all public and mutable.
 */
package nl.melsano.models.events;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class RecordSelection {

    public List<String> names = new ArrayList<>();
    public HashMap<String, Integer> indexByName = new HashMap<>();
    public int count;
}
