/*
 * Holds the Screen values that session.activeFragment uses to track navigation.
 */
package nl.melsano.models;

/**
 * The screens the app can show.
 */
public final class FragmentType {

    public enum Screen {
        WORKFOLDERS,
        WORKFOLDER_ITEMS,
        WORKFOLDER_ATTACHMENTS_FOR_FINDINGS
    }
}
