/*
 * Stores every app setting as a text value under a string key in one settings table. getSetting
 * and putSetting do all the reading and writing, and the typed methods turn numbers, flags and
 * lists into text and back. Lists are stored as one joined string: "," for the work folder filters
 * and ";;" for the recent-value lists.
 */
package nl.melsano.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nl.melsano.database.BaseDao;
import nl.melsano.db.SettingsRepository;
import nl.melsano.util.StringLists;

/**
 * Key/value settings stored in SQLite
 */
public final class SettingsDao extends BaseDao implements SettingsRepository {
    /**
     * Log tag
     */
    private final String tag = getClass().getSimpleName();

    /**
     * Constructor
     */
    public SettingsDao(SQLiteDatabase db) {
        super(db);
    }

    /**
     * Save user credentials
     */
    public final boolean saveCredentials(String userName, String userPassword) {
        // The password is written only when the user name was stored; if writing it fails, the new
        // name stays with the previous password.
        boolean result = putSetting("current_user_name", userName);

        if (result) {
            return putSetting("current_user_password", userPassword);
        }

        return false;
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
     * Update Projects updatedAt timestamp
     */
    public final boolean updateProjectsTimestamp() {
        // Milliseconds of the device clock at this moment.
        return putSetting("projects_updated_at", String.valueOf(System.currentTimeMillis()));
    }

    /**
     * Get Projects updatedAt timestamp, 0 when none is stored
     */
    public final long getProjectsTimestamp() {
        String timestamp = getSetting("projects_updated_at");
        // A stored value that is not a number throws NumberFormatException.
        return (timestamp == null) ? 0 : Long.parseLong(timestamp);
    }

    /**
     * Get scheduler period
     */
    public final long getSchedulerPeriod() {
        String period = getSetting("scheduler_period");
        // 0 when no period was ever set.
        return (period == null) ? 0 : Long.parseLong(period);
    }

    /**
     * Set scheduler period
     */
    public final boolean setSchedulerPeriod(long period) {
        return putSetting("scheduler_period", String.valueOf(period));
    }

    /**
     * Get current scheduler period
     */
    public final long getSchedulerCurrentPeriod() {
        String period = getSetting("scheduler_current_period");
        return (period == null) ? 0 : Long.parseLong(period);
    }

    /**
     * Set currentPeriod
     */
    public final boolean setSchedulerCurrentPeriod(long period) {
        return putSetting("scheduler_current_period", String.valueOf(period));
    }

    /**
     * Get user filter settings for workfolders, "S" when none is stored
     */
    public final List<String> getWorkfolderFilter(String projectRmtDbName) {
        // The key holds the project name, so each project keeps its own filter.
        String filter = getSetting("workfolders_filter_by_project_rmt_db_name=" + projectRmtDbName);
        List<String> filterList = new ArrayList<String>();
        try {
            // With no stored value, split on null throws and the catch leaves the empty list. A
            // stored "S , T" becomes ["S", "T"], with the spaces around the commas dropped.
            filterList = Arrays.asList(filter.split("\\s*,\\s*"));
        } catch (Exception e) {
        }

        if (filterList.size() <= 0) {
            filterList.add("S");
        }

        // A list from Arrays.asList has a fixed size, so callers must not add to it or remove from
        // it.
        return filterList;
    }

    /**
     * Set user filter settings for workfolders
     */
    public final boolean setWorkfolderFilter(List<String> filterList, String projectRmtDbName) {
        // Joined with plain commas, which the getter splits back apart.
        String filterListString = TextUtils.join(",", filterList);
        return putSetting("workfolders_filter_by_project_rmt_db_name=" + projectRmtDbName, String.valueOf(filterListString));
    }

    /**
     * Get user filter settings for workfolder items, "ItemTypeS" when none is stored
     */
    public final List<String> getWorkfolderItemFilter(String projectRmtDbName) {
        String filter = getSetting("workfolder_items_filter_by_project_rmt_db_name=" + projectRmtDbName);
        List<String> filterList = new ArrayList<String>();
        try {
            // Same parsing as the work folder filter: a missing value falls to the catch and then
            // gets the default "ItemTypeS".
            filterList = Arrays.asList(filter.split("\\s*,\\s*"));
        } catch (Exception e) {
        }

        if (filterList.size() <= 0) {
            filterList.add("ItemTypeS");
        }

        return filterList;
    }

    /**
     * Set user login success
     */
    public final boolean setLoginSuccess(Boolean loginSuccess) {
        // Stored as "1" or "0", and isLoginSuccess compares against "1".
        return putSetting("is_user_login_success", (loginSuccess) ? "1" : "0");
    }

    /**
     * Return if user login is successful
     */
    public final boolean isLoginSuccess() {
        // TextUtils.equals handles null, so a missing setting reads as false.
        return TextUtils.equals(getSetting("is_user_login_success"), "1");
    }

    /**
     * Get setting value for settings key
     */
    private String getSetting(String key) {
        // Stays null when no row has the key.
        String value = null;
        String[] selectionArgs = {String.valueOf(key)};
        Cursor cursor = super.query("settings", columns, "key = ?", selectionArgs, "key");
        if (cursor != null) {
            // On an empty cursor moveToFirst leaves it after the last row, so the loop never runs.
            cursor.moveToFirst();
            // Walks every matching row, so if more than one held the key, the last one's value
            // would win.
            while (!cursor.isAfterLast()) {
                // Guards against a projection without the value column, which leaves value null.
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
    public final boolean putSetting(String key, String value) {
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("value", value);
        // Every write stamps updated_at with the current time.
        values.put("updated_at", System.currentTimeMillis());

        try {
            // replaceOrThrow uses SQLite REPLACE: a row that clashes on a unique constraint is
            // removed and the new one is inserted.
            long resultId = super.replace("settings", values);
            // Any positive row id counts as success.
            return (resultId > 0) ? true : false;
        } catch (SQLiteConstraintException ex) {
            // A constraint failure is logged and reported as false rather than thrown.
            Log.w(tag, ex.getMessage());
            return false;
        }
    }

    /**
     * Add string value to the front of the list, keeping at most 5 values
     */
    public final boolean addListValue(String key, String value) {
        // A blank value is rejected before anything is read; the value is trimmed for every check
        // and for storage.
        if (TextUtils.isEmpty(String.valueOf(value).trim()))
            return false;

        String items = getSetting(key);
        List<String> itemsList = new ArrayList<String>();

        // Existing values are parsed only when something is stored.
        if (!TextUtils.isEmpty(items))
            itemsList.addAll(StringLists.parse(items));

        boolean valueAlreadySet = false;
        for (String tmp : itemsList) {
            // Matching ignores case, so "Abc" is not added when "abc" is stored; a duplicate
            // leaves the list unchanged and returns false.
            if (tmp != null && tmp.equalsIgnoreCase(String.valueOf(value).trim())) {
                valueAlreadySet = true;
            }
        }

        if (!valueAlreadySet) {
            String itemValue = String.valueOf(value).trim();
            if (!TextUtils.isEmpty(itemValue)) {
                itemsList.add(0, itemValue);
                // Only the first five values are kept: adding "f" to a,b,c,d,e stores
                // "f;;a;;b;;c;;d" and drops e.
                return putSetting(key, TextUtils.join(";;", itemsList.subList(0, Math.min(itemsList.size(), 5)).toArray()));
            }
        }

        return false;
    }

    /**
     * Return String list
     */
    public final List<String> getList(String key) {
        // A null or empty key gives a new empty list without touching the database.
        if (key == null || TextUtils.isEmpty(key))
            return new ArrayList<String>();

        String itemsValue = getSetting(key);
        // A missing or empty value also gives an empty list.
        if (TextUtils.isEmpty(itemsValue))
            return new ArrayList<String>();

        return StringLists.parse(itemsValue);
    }

    /**
     * Get the server error counter
     */
    public final int getServerErrorCode() {
        String code = getSetting("server_error_code");
        // A stored value that is not a number throws NumberFormatException.
        return (code == null) ? 0 : Integer.parseInt(code);
    }

    /**
     * Increment the server error counter
     */
    public final void incrementServerErrorCode() {
        // The count starts from 0 when nothing is stored, so the first call stores "1".
        int newCode = getServerErrorCode() + 1;
        putSetting("server_error_code", String.valueOf(newCode));
    }

    /**
     * Get the stored server error codes as string
     */
    public final String getServerErrorCodes() {
        String value = getSetting("server_error_codes_string");
        return (value == null) ? "" : value;
    }

    /**
     * Get the stored server error messages as string
     */
    public final String getServerErrorMessages() {
        String value = getSetting("server_error_messages_string");
        return (value == null) ? "" : value;
    }

    /**
     * Get the stored server error requests as string
     */
    public final String getServerErrorRequests() {
        String value = getSetting("server_error_requests_string");
        return (value == null) ? "" : value;
    }
}
