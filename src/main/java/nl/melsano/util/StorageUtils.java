/*
 * Reports whether the app's files directory has more than 10 MiB usable.
 */
package nl.melsano.util;

import nl.melsano.PrinceApplication;

/**
 * Checks on the device storage.
 */
public final class StorageUtils {

    /**
     * True when more than 10 MB are free where the app keeps its files and databases.
     */
    public static boolean hasSufficientStorage() {
        // 10L keeps the product, 10485760 bytes, in long arithmetic.
        return PrinceApplication.getInstance().getFilesDir().getUsableSpace() > 10L * 1024 * 1024;
    }
}
