/*
 * Loads one value from a bundled properties resource once, when the class is initialised.
 */
package nl.melsano;

import java.io.InputStream;
import java.util.Properties;

/**
 * Facts of the build, written into build-info.properties by Maven.
 */
public final class BuildInfo {

    /**
     * When the app was built (UTC), as Maven wrote it.
     */
    public static final String buildTime = read("buildTime");

    private static String read(String key) {
        Properties properties = new Properties();
        try (InputStream in = BuildInfo.class.getResourceAsStream("/build-info.properties")) {
            // A missing resource gives a null stream and load then throws; every failure here is
            // caught and yields "unknown".
            properties.load(in);
        } catch (Exception e) {
            return "unknown";
        }
        return properties.getProperty(key);
    }
}
