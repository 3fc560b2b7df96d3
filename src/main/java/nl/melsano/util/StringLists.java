/*
 * Splits a stored ";;"-joined string back into a list that can be edited.
 */
package nl.melsano.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reads the lists that SettingsDao stores joined by ";;".
 */
public final class StringLists {

    public static List<String> parse(String value) {
        // Trailing empty pieces are dropped by split, and a null value throws.
        return new ArrayList<>(Arrays.asList(value.split(";;")));
    }
}
