/*
 * Opens one SQLite file per name through an SQLiteOpenHelper, building its full table set on first
 * use or rebuilding it after a version change. open() then wraps the single writable connection in
 * one DAO per table group and stores each DAO in a static field, so callers reach tables through
 * the class rather than the instance. Those fields are null until the first open() and point at
 * the newest database after each later call. ChangeLogger sits beside this but never touches the
 * database: it keeps in-memory per-project change counters that logChange fills and takeChanges
 * drains.
 */
package nl.melsano.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.HashMap;

import nl.melsano.AppConfig;
import nl.melsano.dao.AttachmentVersionDao;
import nl.melsano.dao.ContextDao;
import nl.melsano.dao.ContextItemStore;
import nl.melsano.dao.ItemTypeStore;
import nl.melsano.dao.PercentageQueueDao;
import nl.melsano.dao.ProjectStore;
import nl.melsano.dao.PunchItemUploadDao;
import nl.melsano.dao.QueueAttachmentDao;
import nl.melsano.dao.QueueAskQuestionDao;
import nl.melsano.dao.SetPunchItemUploadDao;
import nl.melsano.dao.SettingsDao;
import nl.melsano.dao.UserStatisticsDao;
import nl.melsano.dao.WorkfolderDao;
import nl.melsano.dao.WorkfolderItemDao;
import nl.melsano.dao.WorkfolderItemFilterDao;

public class ProjectDatabase {

    /**
     * Shared by the outer class and both nested classes, so ChangeLogger and the upgrade warning
     * log under the same tag.
     */
    private final static String logTag = ProjectDatabase.class.getSimpleName();

    /**
     * Kept only so open() can build the helper; the constructor itself touches no file.
     */
    private final Context context;
    /**
     * Picks the file: two instances with different names open separate databases with identical
     * schemas.
     */
    private final String dbName;
    /**
     * Replaced by a new helper on every open(), and null before the first one.
     */
    public ProjectDbHelper dbHelper;

    // DAO objects
    public static ProjectStore projectDao;
    /**
     * These fields are static, so every open() replaces them for the whole process and they always
     * point at the most recently opened database.
     */
    public static SettingsDao settingsDao;
    public static AttachmentVersionDao attachmentVersionDao;
    /**
     * Every DAO from here down is built over the same SQLiteDatabase handle, so a write through
     * one is visible at once to reads through any other.
     */
    public static ContextDao contextDao;
    public static ContextItemStore contextItemDao;
    public static WorkfolderDao workfolderDao;
    public static WorkfolderItemDao workfolderItemDao;
    public static WorkfolderItemFilterDao workfolderFilterDao;
    public static QueueAskQuestionDao queueAskQuestionDao;
    public static PercentageQueueDao queueWorkfolderPercentageDao;
    public static ItemTypeStore itemTypeDao;
    public static UserStatisticsDao queueUserStatisticsDao;
    public static PunchItemUploadDao queuePunchItemDao;
    public static QueueAttachmentDao queueAttachmentDao;
    public static SetPunchItemUploadDao queueSetPunchItemDao;

    /**
     * Only stores the arguments, so construction is cheap and does no disk I/O.
     */
    public ProjectDatabase(Context context, String dbName) {
        this.context = context;
        this.dbName = dbName;
    }

    /**
     * getWritableDatabase is where SQLiteOpenHelper creates the file and runs onCreate, or runs
     * onUpgrade when the stored version is lower than AppConfig.DATABASE_VERSION. It can therefore
     * block on disk work and throw if the file cannot be opened, and in that case no DAO field is
     * reassigned. Returning this allows new ProjectDatabase(ctx, name).open() in one expression.
     */
    public final ProjectDatabase open() {
        dbHelper = new ProjectDbHelper(context, dbName);

        // This one handle is passed to all DAOs below rather than each asking the helper, so they
        // share a single connection.
        SQLiteDatabase writeableDb = dbHelper.getWritableDatabase();
        projectDao = new ProjectStore(writeableDb);
        settingsDao = new SettingsDao(writeableDb);
        attachmentVersionDao = new AttachmentVersionDao(writeableDb);
        contextDao = new ContextDao(writeableDb);
        contextItemDao = new ContextItemStore(writeableDb);
        workfolderDao = new WorkfolderDao(writeableDb);
        workfolderItemDao = new WorkfolderItemDao(writeableDb);
        workfolderFilterDao = new WorkfolderItemFilterDao(writeableDb);
        queueAskQuestionDao = new QueueAskQuestionDao(writeableDb);

        queueWorkfolderPercentageDao = new PercentageQueueDao(writeableDb);
        itemTypeDao = new ItemTypeStore(writeableDb);
        queueUserStatisticsDao = new UserStatisticsDao(writeableDb);
        queuePunchItemDao = new PunchItemUploadDao(writeableDb);
        queueAttachmentDao = new QueueAttachmentDao(writeableDb);
        queueSetPunchItemDao = new SetPunchItemUploadDao(writeableDb);

        return this;
    }

    /**
     * Counts, per project and work folder (iso_idt), the items written since the counts were last
     * taken, so the sync can report which work folders changed.
     */
    public static final class ChangeLogger {
        /**
         * The outer key is the project guid; the inner key is the work folder number as a decimal
         * string, mapped to how many changes were logged. It is static, so it is shared by the
         * whole process regardless of which database is open. It is reached only through the two
         * synchronized methods, which both lock the ChangeLogger class.
         */
        private static final HashMap<String, HashMap<String, Integer>> changes = new HashMap<>();

        /**
         * changeType only goes to the log; it is not stored, so changes of every type to the same
         * folder add to one count.
         */
        public static synchronized void logChange(String projectGuid, int isoIdt, String changeType) {
            Log.d(logTag, changeType + " in work folder " + isoIdt);
            // The inner map is made lazily on a project's first change, and again after
            // takeChanges has removed the previous one.
            HashMap<String, Integer> counts = changes.get(projectGuid);
            if (counts == null) {
                counts = new HashMap<>();
                changes.put(projectGuid, counts);
            }
            // Example: the first call for folder 12 finds null and stores 1 under "12"; a second
            // call finds 1 and stores 2.
            Integer count = counts.get(String.valueOf(isoIdt));
            counts.put(String.valueOf(isoIdt), count == null ? 1 : count + 1);
        }

        /**
         * Returns the counts of one project and starts them again from none.
         */
        public static synchronized HashMap<String, Integer> takeChanges(String projectGuid) {
            // remove rather than get hands the caller the map itself and drops it from the logger
            // under the lock. Later logChange calls build a fresh map and cannot alter what the
            // caller is reading.
            HashMap<String, Integer> counts = changes.remove(projectGuid);
            // An unknown project, or one with nothing logged since the last take, yields a new
            // empty map, never null.
            return counts == null ? new HashMap<>() : counts;
        }
    }

    /**
     * The file name comes from the caller and the version from AppConfig; passing a null cursor
     * factory gives the platform's default cursors.
     */
    public static final class ProjectDbHelper extends SQLiteOpenHelper {
        public ProjectDbHelper(Context context, String dbname) {
            super(context, dbname, null, AppConfig.DATABASE_VERSION);
        }

        @Override
        public final void onCreate(SQLiteDatabase db) {
            // Runs when the file has no stored version yet, and again at the end of onUpgrade; IF
            // NOT EXISTS keeps a repeated call from failing on tables already present. For
            // projects, record_guid is the key. The defaults make a new row look never synced:
            // both timestamps start at the epoch text, update_status at never, and every download
            // counter and flag at 0.
            db.execSQL("CREATE TABLE IF NOT EXISTS projects ("
                    + "record_guid TEXT, "
                    + "num INTEGER, "
                    + "name TEXT, "
                    + "rmt_db_name TEXT, "
                    + "sort_seq INTEGER, "
                    + "workfolders_updated_at_datetime TEXT DEFAULT \"1970-01-01T00:00:00.000\", "
                    + "items_updated_at_datetime TEXT DEFAULT \"1970-01-01T00:00:00.000\", "
                    + "attachment_download_status INTEGER DEFAULT 0, "
                    + "attachment_download_percentage REAL DEFAULT 0, "
                    + "attachment_download_total INTEGER DEFAULT 0, "
                    + "attachment_download_completed INTEGER DEFAULT 0, "
                    + "attachment_download_failed INTEGER DEFAULT 0, "
                    + "is_activated INTEGER DEFAULT 0, "
                    + "update_status TEXT DEFAULT \"never\", "
                    + "deleted INTEGER DEFAULT 0, "
                    + "users TEXT, "
                    + "PRIMARY KEY (record_guid) "
                    + ")"
            );

            // key is the primary key, so each setting has one row.
            db.execSQL("CREATE TABLE IF NOT EXISTS settings (key TEXT PRIMARY KEY, value TEXT, updated_at INTEGER)");

            // AUTOINCREMENT ids rise with every insert and are never reused, even after rows are
            // deleted, so ordering by id gives insertion order for this and each other queue_
            // table.
            db.execSQL("CREATE TABLE IF NOT EXISTS queue_ask_question ("
                    + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "project_number INTEGER, "
                    + "project_rmtdbname TEXT, "
                    + "project_url TEXT, "
                    + "question_text TEXT, "
                    + "user TEXT, "
                    + "status TEXT, "
                    + "created_at INTEGER, "
                    + "updated_at INTEGER "
                    + ")"
            );

            // The key is recordguid alone, so an attachment has one row even if the same guid
            // arrives under another project or parent.
            db.execSQL("CREATE TABLE IF NOT EXISTS attachments ("
                    + "project_recordguid TEXT, "
                    + "project_rmtdbname TEXT, "
                    + "parent_recordguid TEXT, "
                    + "recordguid TEXT, "
                    + "version_num INTEGER, "
                    + "attachment_seq INTEGER, "
                    + "attachment_num INTEGER, "
                    + "attachment_des TEXT, "
                    + "attachment_type TEXT, "
                    + "attachment_filename TEXT, "
                    + "attachment_filesize INTEGER, "
                    + "deleted INTEGER DEFAULT 0, "
                    + "PRIMARY KEY ( recordguid ) "
                    + ")"
            );

            // Neither contexts nor context_items declares a key, so inserting the same row twice
            // keeps both copies; rows are told apart only by the columns a query filters on.
            db.execSQL("CREATE TABLE IF NOT EXISTS contexts ("
                    + "project_recordguid INTEGER, "
                    + "project_rmtdbname TEXT, "
                    + "code TEXT, "
                    + "description TEXT, "
                    + "get_api_procedure TEXT, "
                    + "fl2_show TEXT, "
                    + "fl2_column_headers TEXT, "
                    + "fl2_width_percentage TEXT, "
                    + "read_only TEXT "
                    + ")"
            );
            db.execSQL("CREATE TABLE IF NOT EXISTS context_items ("
                    + "project_rmtdbname TEXT, "
                    + "recordguid TEXT, "
                    + "data_row TEXT, "
                    + "extra_search TEXT "
                    + ")"
            );

            // The key is project plus work folder guid, so the same work folder guid may exist
            // once under each project. Counts, percentage and the attachment status fields start
            // at 0 and attachment_recordguid at NULL until a write sets them.
            db.execSQL("CREATE TABLE IF NOT EXISTS workfolders ("
                    + "iso_idt INTEGER, "
                    + "record_guid TEXT, "
                    + "project_record_guid INTEGER, "
                    + "project_rmt_rb_name TEXT, "
                    + "workfolder_description TEXT, "
                    + "extra_search TEXT, "
                    + "percentage REAL DEFAULT 0, "
                    + "sort_seq INTEGER, "
                    + "attachment_label TEXT, "
                    + "attachment_recordguid TEXT DEFAULT NULL, "
                    + "attachment_version INTEGER DEFAULT 0, "
                    + "attachment_status INTEGER DEFAULT 0, "
                    + "deleted INTEGER DEFAULT 0, "
                    + "is_always_online INTEGER DEFAULT 0, "
                    + "self_updated_at INTEGER DEFAULT 0, "
                    + "items_updated_at_datetime TEXT DEFAULT \"1970-01-01T00:00:00.000\", "
                    + "number_of_findings INTEGER DEFAULT 0, "
                    + "number_of_attachments INTEGER DEFAULT 0, "
                    + "PRIMARY KEY ( project_record_guid, record_guid ) "
                    + ")"
            );

            // The three-part key lets one item guid appear under several work folders of a
            // project, but only once within a folder.
            db.execSQL("CREATE TABLE IF NOT EXISTS workfolder_items ("
                    + "project_record_guid TEXT, "
                    + "project_rmt_db_name TEXT, "
                    + "workfolder_record_guid TEXT, "
                    + "record_guid_subassembly TEXT, "
                    + "record_guid TEXT, "
                    + "iso_idt INTEGER, "
                    + "item_code TEXT, "
                    + "item_description TEXT, "
                    + "item_type TEXT, "
                    + "item1_des TEXT, "
                    + "item2_des TEXT, "
                    + "group_item_code TEXT, "
                    + "icon_file_name TEXT, "
                    + "percentage TEXT, "
                    + "hide_percentage INTEGER DEFAULT 0, "
                    + "hour TEXT, "
                    + "wps TEXT, "
                    + "craftsman TEXT, "
                    + "spool_cde TEXT, "
                    + "conn_num TEXT, "
                    + "tst_stat TEXT, "
                    + "label_extra_field TEXT, "
                    + "value_extra_field TEXT, "
                    + "attachment_label TEXT, "
                    + "attachment_recordguid TEXT DEFAULT NULL, "
                    + "attachment_version INTEGER DEFAULT 0, "
                    + "attachment_status INTEGER DEFAULT 0, "
                    + "extra_search TEXT, "
                    + "sort_seq INTEGER, "
                    + "deleted INTEGER DEFAULT 0, "
                    + "wrksht_num TEXT, "
                    + "tag_nr TEXT, "
                    + "subassembly_cde TEXT, "
                    + "quant INTEGER DEFAULT 0, "
                    + "color100 TEXT, "
                    + "color_not100 TEXT, "
                    + "color_alert TEXT, "
                    + "color_pending TEXT, "
                    + "record_guid_parent TEXT, "
                    + "has_child INTEGER DEFAULT 0, "
                    + "level TEXT, "
                    + "PhotoMandatory INTEGER DEFAULT 0, "
                    + "read_only_slider INTEGER DEFAULT 0, "
                    + "icon_label_1 TEXT, "
                    + "icon_label_2 TEXT, "
                    + "item_num INTEGER DEFAULT 0, "
                    + "percentage_switch_status TEXT DEFAULT 'default', "
                    + "PRIMARY KEY (project_record_guid, workfolder_record_guid, record_guid) "
                    + ")"
            );

            // Each row carries both old_percentage and new_percentage, each defaulting to 0, plus
            // status and timestamps.
            db.execSQL("CREATE TABLE IF NOT EXISTS queue_workfolder_items_percentage ("
                    + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "project_record_guid TEXT, "
                    + "project_rmt_db_name TEXT, "
                    + "record_guid TEXT, "
                    + "old_percentage INTEGER DEFAULT 0, "
                    + "new_percentage INTEGER DEFAULT 0, "
                    + "item_type TEXT, "
                    + "connections TEXT, "
                    + "status TEXT, "
                    + "created_at INTEGER, "
                    + "updated_at INTEGER, "
                    + "itemDescription TEXT, "
                    + "filePath TEXT, "
                    + "tableName TEXT "
                    + ")"
            );

            // workfolder findings
            db.execSQL("CREATE TABLE IF NOT EXISTS workfolder_findings ("
                    + "project_recordguid TEXT, "
                    + "project_rmtdbname TEXT, "
                    + "parent_recordguid TEXT, "
                    + "parent_iso_idt INTEGER, "
                    + "recordguid TEXT, "
                    + "sort_seq INTEGER, "
                    + "number INTEGER, "
                    + "description TEXT, "
                    + "record_guid_list_attachments TEXT, "
                    + "solution TEXT, "
                    + "remarks TEXT, "
                    + "date_in TEXT, "
                    + "date_out TEXT, "
                    + "PRIMARY KEY ( recordguid, parent_recordguid ) "
                    + ")"
            );

            // item types
            db.execSQL("CREATE TABLE IF NOT EXISTS item_types ("
                    + "item_type TEXT, project_record_guid TEXT, "
                    + "project_rmt_rb_name TEXT, "
                    + "item_type_des TEXT, "
                    + "item_type_des_short TEXT, "
                    + "action TEXT, "
                    + "action_details TEXT, "
                    + "TableName TEXT, "
                    + "PRIMARY KEY (project_record_guid, item_type) "
                    + ")"
            );

            // queue user statistics
            db.execSQL("CREATE TABLE IF NOT EXISTS queue_user_statistics ("
                    + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "username TEXT, "
                    + "project_rmt_db_name TEXT, "
                    + "project_record_guid TEXT, "
                    + "project_record_num INTEGER, "
                    + "project_date TEXT, "
                    + "status TEXT, "
                    + "created_at INTEGER, "
                    + "updated_at INTEGER "
                    + ")"
            );

            // queue punchitem upload
            db.execSQL("CREATE TABLE IF NOT EXISTS queue_punchitem_upload ("
                    + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "project_rmt_db_name TEXT, "
                    + "project_record_guid TEXT, "
                    + "punchitem_attachment_key TEXT, "
                    + "punchitem_description TEXT, "
                    + "parent_type TEXT, "
                    + "parent_iso_idt INTEGER, "
                    + "parent_record_guid TEXT, "
                    + "file_store_path TEXT, "
                    + "status TEXT, "
                    + "created_at INTEGER, "
                    + "updated_at INTEGER "
                    + ")"
            );

            // queue set punchitem upload
            db.execSQL("CREATE TABLE IF NOT EXISTS queue_setpunchitem_upload ("
                    + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "project_rmt_db_name TEXT, "
                    + "project_record_guid TEXT, "
                    + "punchitem_attachment_key TEXT, "
                    + "punchitem_description TEXT, "
                    + "parent_type TEXT, "
                    + "parent_iso_idt INTEGER, "
                    + "parent_record_guid TEXT, "
                    + "record_guid TEXT, "
                    + "file_store_path TEXT, "
                    + "status TEXT, "
                    + "created_at INTEGER, "
                    + "updated_at INTEGER "
                    + ")"
            );

            // queue attachments
            db.execSQL("CREATE TABLE IF NOT EXISTS queue_attachment_upload ("
                    + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "project_rmt_db_name TEXT, "
                    + "project_record_guid TEXT, "
                    + "punchitem_attachment_key TEXT, "
                    + "attachment_type TEXT, "
                    + "punchitem_description TEXT, "
                    + "parent_type TEXT, "
                    + "parent_iso_idt INTEGER, "
                    + "parent_record_guid TEXT, "
                    + "image_name TEXT, "
                    + "image_base64 TEXT, "
                    + "status TEXT, "
                    + "created_at INTEGER, "
                    + "updated_at INTEGER "
                    + ")"
            );

            // Workfolder filters:
            db.execSQL("CREATE TABLE IF NOT EXISTS workfolder_filters (label TEXT, type TEXT, value TEXT, PRIMARY KEY (value) )");
            db.execSQL("CREATE TABLE IF NOT EXISTS workfolder_item_filters ("
                    + "label TEXT, "
                    + "type TEXT, "
                    + "value TEXT, "
                    + "label_short TEXT, "
                    + "filter_operation TEXT, "
                    + "table_name TEXT, "
                    + "action TEXT, "
                    + "action_details TEXT, "
                    + "PRIMARY KEY (value) "
                    + ")"
            );
        }

        /**
         * Every version increase drops all data, pending queue rows included. The drop list must
         * name every table onCreate makes: a table missed here would survive with its old columns,
         * because the CREATE IF NOT EXISTS in onCreate would then skip it.
         */
        @Override
        public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w(logTag, "Upgrading database from version " + oldVersion + " to "
                    + newVersion + " which destroys all old data");
            db.execSQL("DROP TABLE IF EXISTS projects");
            db.execSQL("DROP TABLE IF EXISTS settings");
            db.execSQL("DROP TABLE IF EXISTS queue_ask_question");
            db.execSQL("DROP TABLE IF EXISTS attachments");
            db.execSQL("DROP TABLE IF EXISTS contexts");
            db.execSQL("DROP TABLE IF EXISTS context_items");
            db.execSQL("DROP TABLE IF EXISTS workfolders");
            db.execSQL("DROP TABLE IF EXISTS workfolder_items");
            db.execSQL("DROP TABLE IF EXISTS queue_workfolder_items_percentage");
            db.execSQL("DROP TABLE IF EXISTS workfolder_findings");
            db.execSQL("DROP TABLE IF EXISTS item_types");
            db.execSQL("DROP TABLE IF EXISTS queue_user_statistics");
            db.execSQL("DROP TABLE IF EXISTS queue_punchitem_upload");
            db.execSQL("DROP TABLE IF EXISTS queue_setpunchitem_upload");
            db.execSQL("DROP TABLE IF EXISTS queue_attachment_upload");
            db.execSQL("DROP TABLE IF EXISTS workfolder_filters");
            db.execSQL("DROP TABLE IF EXISTS workfolder_item_filters");
            // SQLiteOpenHelper runs onUpgrade inside one transaction, so the drops and this
            // rebuild take effect together or not at all.
            onCreate(db);
        }
    }

}
