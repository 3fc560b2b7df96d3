package nl.melsano;

/**
 * Settings of the app.
 */
public final class AppConfig {
    /**
     * Shared by ProjectDatabase and SharedDatabase; raising it wipes both.
     */
    public static final int DATABASE_VERSION = 1;
}
