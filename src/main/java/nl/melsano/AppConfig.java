/*
 * Holds the database constants and looks up the API base address each time it is asked for.
 */
package nl.melsano;

/**
 * Settings of the app.
 */
public final class AppConfig {
    /**
     * Shared by ProjectDatabase and SharedDatabase; raising it wipes both.
     */
    public static final int DATABASE_VERSION = 1;

    /**
     * File of the ProjectDatabase.
     */
    public static final String PROJECT_DATABASE_NAME = "pp-projects.db";

    /**
     * Base address of the API server, ending in "/"; the system property "api.base" overrides it.
     */
    public static String apiBase() {
        // The property is read on every call, so setting it later still changes the address used
        // by later requests.
        return System.getProperty("api.base", "http://localhost:8080/");
    }
}
