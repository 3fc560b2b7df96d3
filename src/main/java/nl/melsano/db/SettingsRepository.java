/*
 * Lists the settings columns, and declares reads of the stored user name and password.
 */
package nl.melsano.db;

/**
 * The settings table, in the shared and in each project database.
 */
public interface SettingsRepository {
    String[] columns = {"key", "value", "updated_at"};

    String getUserName();

    String getUserPassword();
}
