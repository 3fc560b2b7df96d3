/*
 * Stores login state as key/value rows in the settings table. Credentials and a login-success flag
 * are each kept under a fixed key, written through putSetting and read back through getSetting.
 * Every write stamps updated_at with the current time in milliseconds, and a read returns null
 * when its key has no row.
 */
package nl.melsano.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import nl.melsano.database.BaseDao;
import nl.melsano.db.SettingsRepository;

/**
 * SettingsRepository Dao
 */
public final class LoginSettingsDao extends BaseDao implements SettingsRepository {
    /**
     * Log tag
     */
    private final String tag = getClass().getSimpleName();

    /**
     * Constructor
     */
    public LoginSettingsDao(SQLiteDatabase db) {
        super(db);
    }

    /**
     * Save user credentials
     */
    public final void saveCredentials(String userName, String userPassword) {
        // The password is written only when the user name write reports success, so a failed name
        // write leaves any previously stored password in place.
        boolean result = putSetting("current_user_name", userName);

        if (result)
            putSetting("current_user_password", userPassword);
    }

    /**
     * Get user name
     */
    @Override
    public final String getUserName() {
        return getSetting("current_user_name");
    }

    /**
     * Get user password
     */
    @Override
    public final String getUserPassword() {
        return getSetting("current_user_password");
    }

    /**
     * Set user login success
     */
    public final void setLoginSuccess(Boolean loginSuccess) {
        // The flag is stored as the string "1" or "0"; a null Boolean throws NullPointerException
        // when it is unboxed here.
        putSetting("is_user_login_success", (loginSuccess) ? "1" : "0");
    }

    /**
     * Return if user login is successful
     */
    public final boolean isLoginSuccess() {
        return "1".equals(getSetting("is_user_login_success"));
    }

    /**
     * Return if current user is logged in
     */
    public final boolean isLoggedIn() {
        // Reads the same key as isLoginSuccess; TextUtils.equals returns false for a missing
        // (null) value rather than throwing.
        return TextUtils.equals(getSetting("is_user_login_success"), "1");
    }

    /**
     * Get setting value for settings key
     */
    private String getSetting(String key) {
        String value = null;
        // A null key becomes the literal string "null" through String.valueOf.
        String[] selectionArgs = {String.valueOf(key)};
        Cursor cursor = super.query("settings", columns, "key = ?", selectionArgs, "key");
        if (cursor != null) {
            cursor.moveToFirst();
            // If several rows match, the loop keeps the value of the last one; no matching row
            // leaves value null.
            while (!cursor.isAfterLast()) {
                if (cursor.getColumnIndex("value") != -1)
                    value = cursor.getString(cursor.getColumnIndexOrThrow("value"));
                cursor.moveToNext();
            }
            cursor.close();
        }
        return value;
    }

    /**
     * Set value for setting key
     */
    private boolean putSetting(String key, String value) {
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("value", value);
        values.put("updated_at", System.currentTimeMillis());

        try {
            long resultId = super.replace("settings", values);
            // A row id above zero counts as success; a constraint violation is logged and reported
            // as false, while other exceptions propagate.
            return resultId > 0;
        } catch (SQLiteConstraintException ex) {
            Log.w(tag, ex.getMessage());
            return false;
        }
    }
}
