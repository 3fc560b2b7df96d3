/*
 * Opens a single app-wide file, pp-shared.db, holding a settings table and an attachment_versions
 * table. Its DAOs are published through static fields, in the same way ProjectDatabase does for
 * per-project files, and those fields stay null until open() runs.
 */
package nl.melsano.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import nl.melsano.AppConfig;
import nl.melsano.dao.AttachmentVersionStore;
import nl.melsano.dao.LoginSettingsDao;

public final class SharedDatabase {

    public final Context context;
    public SharedDbHelper dbHelper;

    // DAO objects
    public static LoginSettingsDao sharedSettingsDao;
    /**
     * Static, so each open() replaces it for the whole process.
     */
    public static AttachmentVersionStore sharedAttachmentVersionDao;

    public SharedDatabase(Context context) {
        this.context = context;
    }

    /**
     * Opens the file, creating or upgrading it, and publishes its DAOs. Returns this.
     */
    public final SharedDatabase open() {
        dbHelper = new SharedDbHelper(context);
        SQLiteDatabase writeableDb = dbHelper.getWritableDatabase();
        sharedSettingsDao = new LoginSettingsDao(writeableDb);
        sharedAttachmentVersionDao = new AttachmentVersionStore(writeableDb);
        return this;
    }

    public static final class SharedDbHelper extends SQLiteOpenHelper {
        public SharedDbHelper(Context context) {
            // The name is fixed, so every instance opens the same file. The version is the one
            // ProjectDatabase also uses, so raising it upgrades both kinds of file.
            super(context, "pp-shared.db", null, AppConfig.DATABASE_VERSION);
        }

        @Override
        public final void onCreate(SQLiteDatabase db) {

            db.execSQL("CREATE TABLE IF NOT EXISTS settings (key TEXT PRIMARY KEY, value TEXT, updated_at INTEGER)");
            // Keyed by attachment_record_guid alone, so each attachment keeps one version row.
            db.execSQL("CREATE TABLE IF NOT EXISTS attachment_versions (" +
                    "parent_type TEXT, " +
                    "parent_recordguid TEXT, " +
                    "project_record_guid TEXT, " +
                    "attachment_record_guid TEXT, " +
                    "version_num INTEGER, " +
                    "file_path TEXT, " +
                    "file_uri TEXT, " +
                    "deleted INTEGER DEFAULT 0, " +
                    "PRIMARY KEY (attachment_record_guid) " +
                    ")");
        }

        @Override
        public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Drops both tables without logging and rebuilds them; any table not named here would
            // be left as it was.
            db.execSQL("DROP TABLE IF EXISTS settings");
            db.execSQL("DROP TABLE IF EXISTS attachment_versions");
            onCreate(db);
        }
    }

}
