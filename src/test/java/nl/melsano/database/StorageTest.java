/*
 * Exercises the storage layer of ProjectDatabase and SharedDatabase under Robolectric, with one
 * test per DAO group: rows are written through the static DAO fields and read back. Before each
 * test the app's JobManager is stopped and both databases are opened; after it their helpers are
 * closed. Small builders set only the fields the queries look at, and derive names, database names
 * and item numbers from the guid so that searches can target them. The assertions pin down return
 * values, sort orders, defaults, and what happens with duplicates, deleted flags and unknown keys.
 */
package nl.melsano.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.DatabaseUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import nl.melsano.PrinceApplication;
import nl.melsano.dao.AttachmentVersionStore;
import nl.melsano.dao.ItemTypeStore;
import nl.melsano.dao.PercentageQueueDao;
import nl.melsano.dao.ProjectStore;
import nl.melsano.dao.SettingsDao;
import nl.melsano.dao.WorkfolderDao;
import nl.melsano.dao.WorkfolderItemDao;
import nl.melsano.models.sync.AttachmentQueueItem;
import nl.melsano.models.sync.PercentageQueueItem;
import nl.melsano.models.sync.PunchItem;
import nl.melsano.models.sync.QuestionRequest;
import nl.melsano.models.sync.SyncRecord;
import nl.melsano.models.workfolder.AttachmentVersion;
import nl.melsano.models.workfolder.FilterOption;
import nl.melsano.models.workfolder.ItemType;
import nl.melsano.models.workfolder.Project;
import nl.melsano.models.workfolder.SearchRecord;
import nl.melsano.models.workfolder.WorkItem;
import nl.melsano.models.workfolder.Workfolder;

/**
 * The storage jobs, through the DAOs that ProjectDatabase and SharedDatabase publish.
 */
@RunWith(RobolectricTestRunner.class)
public class StorageTest {

    /**
     * Kept for its dbHelper, which close() shuts and two tests use directly; everything else goes
     * through the static DAOs.
     */
    private ProjectDatabase db;
    private SharedDatabase shared;

    @Before
    public void open() {
        // the app's own sync shares the static DAOs: keep it out of these tests
        PrinceApplication.getInstance().getJobManager().stop();
        // open() returns the database itself, so the instance is kept in one step.
        db = new ProjectDatabase(RuntimeEnvironment.getApplication(), "test.db").open();
        shared = new SharedDatabase(RuntimeEnvironment.getApplication()).open();
    }

    @After
    public void close() {
        // Both helpers are closed after every test, pairing each open() in the setup.
        db.dbHelper.close();
        shared.dbHelper.close();
    }

    /**
     * Derives name and rmtDbName from the guid, so project("p2", ...) gets rmtDbName "db-p2";
     * users holds ";"-separated user names.
     */
    private static Project project(String guid, int sortSeq, String users, boolean deleted) {
        Project p = new Project();
        p.recordGuid = guid;
        p.name = "Project " + guid;
        p.rmtDbName = "db-" + guid;
        p.sortSeq = sortSeq;
        p.user = users;
        p.deleted = deleted;
        return p;
    }

    @Test
    public void projectsAreSearchedActivatedAndPurged() {
        ProjectStore dao = ProjectDatabase.projectDao;
        // insertAll returns how many rows it wrote: all 3 here, including the one flagged deleted.
        assertEquals(3, dao.insertAll(Arrays.asList(project("p2", 2, "ann;bob", false),
                project("p1", 1, "bob", false), project("p3", 3, "ann", true))));
        // p1 and p2 both list bob, and p1 comes first because its sortSeq of 1 is below p2's 2.
        List<Project> found = dao.search(null, "bob");
        assertEquals(2, found.size());
        assertEquals("p1", found.get(0).recordGuid);
        // save replaces the row with the same key
        assertTrue(dao.save(project("p1", 9, "bob", false)));
        // p1 now has sortSeq 9, so p2 leads the same search.
        assertEquals("p2", dao.search(null, "bob").get(0).recordGuid);
        // Matching rmtDbName "db-p2" and user ann leaves only p2; p3 also lists ann but has
        // another database name.
        assertEquals(1, dao.search("db-p2", "ann").size());
        // No match gives an empty list, not null.
        assertTrue(dao.search("nothing", null).isEmpty());

        assertTrue(dao.activate("p2"));
        assertTrue(dao.updateWorkfoldersUpdatedAt("p2", "2026-01-01T10:00:00.000"));
        Project p2 = dao.getByRecordGuid("p2");
        assertTrue(p2.isActivated);
        assertEquals("2026-01-01T10:00:00.000", p2.workfoldersUpdatedAt);
        // An unknown guid yields an empty Project whose recordGuid is null, not a null reference.
        assertNull(dao.getByRecordGuid("none").recordGuid);

        // count includes p3, which is only flagged deleted.
        assertEquals(3, dao.count());
        // deleteMarked removes the flagged p3 and returns true; the second call finds nothing to
        // remove and returns false.
        assertTrue(dao.deleteMarked());
        assertFalse(dao.deleteMarked());
        assertEquals(2, dao.count());
        dao.clear();
        assertEquals(0, dao.count());
    }

    /**
     * Every folder belongs to p1, sorts by its iso number, and has the description "Folder " plus
     * that number, which the text search below matches.
     */
    private static Workfolder workfolder(String guid, int iso, double percentage, String search, boolean deleted) {
        Workfolder w = new Workfolder();
        w.projectRecordGuid = "p1";
        w.recordGuid = guid;
        w.isoIdt = iso;
        w.workfolderDes = "Folder " + iso;
        w.percentage = percentage;
        w.extraSearch = search;
        w.sortSeq = iso;
        w.deleted = deleted;
        return w;
    }

    @Test
    public void workfoldersAreFilteredFoundAndPurged() {
        WorkfolderDao dao = ProjectDatabase.workfolderDao;
        dao.insertAll(Arrays.asList(workfolder("w1", 42, 100, "S pump", false),
                workfolder("w2", 43, 50, "S pump valve", false), workfolder("w3", 44, 0, "S", true)));
        // Empty text and no filters still leave out w3, which is flagged deleted: 2 of 3.
        assertEquals(2, dao.searchWorkfolders("p1", "", Collections.emptyList()).size());
        // UNCOMPLETE drops w1 at 100 percent, and "pump" needs that word in extraSearch, leaving
        // w2 at 50.
        List<Workfolder> open = dao.searchWorkfolders("p1", null, Arrays.asList("UNCOMPLETE", "pump"));
        assertEquals(1, open.size());
        assertEquals("w2", open.get(0).recordGuid);
        // The text is matched against the description, so "Folder 42" finds w1 alone.
        assertEquals(1, dao.searchWorkfolders("p1", "Folder 42", Collections.emptyList()).size());
        assertTrue(dao.searchWorkfolders("p2", "", Collections.emptyList()).isEmpty());

        assertEquals("w1", dao.findByIsoAndProject(42, "p1").recordGuid);
        // Unlike the project lookup, a miss here returns null.
        assertNull(dao.findByIsoAndProject(42, "p2"));
        assertEquals(43, dao.findByRecordGuid("w2").isoIdt);

        assertTrue(dao.updateItemsUpdatedAt("p1", 43, "2026-02-02T00:00:00.000"));
        assertEquals("2026-02-02T00:00:00.000", dao.getItemsUpdatedAt("p1", 43));
        // Resetting puts every folder of the project back to the epoch timestamp checked below.
        assertTrue(dao.resetItemsUpdatedAt("p1"));
        assertEquals("1970-01-01T00:00:00.000", dao.getItemsUpdatedAt("p1", 43));

        dao.updateAttachmentStatus("w1", 3);
        dao.updateAttachmentStatus("w2", 1);
        // Only the "percentage" entry of the returned map is checked, to within 0.001.
        HashMap<String, Number> stats = dao.getProgressStats("p1");
        assertEquals(50.0, stats.get("percentage").doubleValue(), 0.001);

        // Only w3 was flagged, so the first purge returns true and the second returns false.
        assertTrue(dao.deleteMarked());
        assertFalse(dao.deleteMarked());
        // deleteByProject also removes the unflagged folders, so w1 is gone.
        dao.deleteByProject("p1");
        assertNull(dao.findByRecordGuid("w1"));
    }

    /**
     * itemCde is the guid in upper case and itemNum is its length, so "cc" gets code "CC" and item
     * number 2; all items share iso 42 and project p1.
     */
    private static WorkItem item(String guid, String folder, String search, int percentage, String parent) {
        WorkItem i = new WorkItem();
        i.projectRecordGuid = "p1";
        i.workfolderRecordGuid = folder;
        i.recordGuid = guid;
        i.isoIdt = 42;
        i.itemCde = guid.toUpperCase();
        i.itemDescription = "Item " + guid;
        i.extraSearch = search;
        i.percentage = percentage;
        i.recordGuidParent = parent;
        i.itemNum = guid.length();
        return i;
    }

    @Test
    public void workItemsAreSavedSearchedAndUpdated() {
        WorkfolderItemDao dao = ProjectDatabase.workfolderItemDao;
        // Draining the change log first makes the later count reflect only this saveItems call.
        ProjectDatabase.ChangeLogger.takeChanges("p1");
        // The fourth item repeats guid "a"; saveItems reports 3 rows written.
        assertEquals(3, dao.saveItems(Arrays.asList(item("a", "w1", "ItemTypeS Weld", 100, null),
                item("b", "w1", "ItemTypeS Weld", 50, "a"), item("cc", "w1", "Spool", 0, "a"),
                item("a", "w1", "duplicate", 0, null)), "insert"));
        // the duplicate is refused without losing the others
        assertEquals(3, dao.fetchByWorkfolder("p1", "w1").size());
        // The log for iso "42" counts 4, one per item offered, the refused duplicate included.
        assertEquals(Integer.valueOf(4), ProjectDatabase.ChangeLogger.takeChanges("p1").get("42"));

        // no filter falls back to the default item type
        assertEquals(2, dao.searchItems("p1", 42, null, Collections.singletonList("")).size());
        // With AND both terms must hold: Weld leaves a and b, and UNCOMPLETE then drops a at 100,
        // leaving b.
        assertEquals(1, dao.searchItems("p1", 42, null, Arrays.asList("UNCOMPLETE:AND", "Weld:AND")).size());
        // OR accepts either term: a and b match through Weld, and cc through Spool.
        assertEquals(3, dao.searchItems("p1", 42, null, Arrays.asList("Weld:OR", "Spool:OR")).size());
        // The text narrows the OR result to the item described as "Item cc".
        assertEquals(1, dao.searchItems("p1", 42, "Item cc", Arrays.asList("Weld:OR", "Spool:OR")).size());

        // b and cc both name a as their parent.
        assertEquals(2, dao.fetchChildItems("p1", "a", 42).size());
        // findBySubItemNumber looks up itemNum, which the builder set to 2 for "cc".
        assertEquals("CC", dao.findBySubItemNumber(2).itemCde);
        assertNull(dao.findBySubItemNumber(7));

        // updatePercentage writes both the percentage and the switch status, and returns false
        // when no row has the guid.
        assertTrue(dao.updatePercentage("b", 100, "on"));
        WorkItem b = dao.fetchByRecordGuid("b");
        assertEquals(Integer.valueOf(100), b.percentage);
        assertEquals("on", b.switchPercentageStatus);
        assertFalse(dao.updatePercentage("none", 100, "on"));

        b.itemDescription = "";
        assertTrue(dao.updateItem(b));
        // Once b's description is blank, fetchByWorkfolder lists only 2 of the 3 stored items.
        assertEquals(2, dao.fetchByWorkfolder("p1", "w1").size());
        dao.deleteByProject("p1");
        assertNull(dao.fetchByRecordGuid("a"));
    }

    @Test
    public void contextItemsAndItemTypesAreStoredPerProject() {
        SearchRecord r = new SearchRecord();
        r.projectRmtDbName = "db-p1";
        r.recordGuid = "c1";
        r.data = "Pump P-101";
        r.search = "rotating";
        // insertAll returns the number of rows written.
        assertEquals(1, ProjectDatabase.contextItemDao.insertAll(Collections.singletonList(r)));
        assertEquals(1, ProjectDatabase.contextItemDao.search("rotat").size());
        // The term acts as a pattern, so "%" matches the row as well.
        assertEquals(1, ProjectDatabase.contextItemDao.search("%").size());
        assertTrue(ProjectDatabase.contextItemDao.search("valve").isEmpty());
        ProjectDatabase.contextItemDao.clear();
        // After clear, even a null term finds nothing.
        assertTrue(ProjectDatabase.contextItemDao.search(null).isEmpty());

        ItemTypeStore types = ProjectDatabase.itemTypeDao;
        ItemType weld = new ItemType();
        weld.itemType = "W";
        weld.action = "b";
        ItemType spool = new ItemType();
        spool.itemType = "S";
        spool.action = "a";
        // Each type is stamped with the given project's rmtDbName, "db-p1" here.
        assertEquals(2, types.insertAll(Arrays.asList(weld, spool), project("p1", 1, null, false)));
        List<ItemType> all = types.getAll();
        // Spool, inserted second, is returned first.
        assertEquals("S", all.get(0).itemType);
        assertEquals("db-p1", all.get(1).projectRmtDbName);
        // deleteForProject returns false once no rows for p1 remain.
        assertTrue(types.deleteForProject("p1"));
        assertFalse(types.deleteForProject("p1"));
    }

    @Test
    public void settingsKeepLoginSchedulerFiltersListsAndErrors() {
        // Credentials live in SharedDatabase's settings, so the project settings below have no
        // user name of their own.
        SharedDatabase.sharedSettingsDao.saveCredentials("ann", "secret");
        SharedDatabase.sharedSettingsDao.setLoginSuccess(true);
        assertEquals("secret", SharedDatabase.sharedSettingsDao.getUserPassword());
        assertTrue(SharedDatabase.sharedSettingsDao.isLoggedIn());

        SettingsDao settings = ProjectDatabase.settingsDao;
        assertNull(settings.getUserName());
        settings.setSchedulerCurrentPeriod(90000L);
        settings.setSchedulerPeriod(60000L);
        // Both scheduler periods are stored separately and read back unchanged.
        assertEquals(90000L, settings.getSchedulerCurrentPeriod());
        assertEquals(60000L, settings.getSchedulerPeriod());

        // With nothing stored for "db", the folder filter defaults to ["S"] and the item filter to
        // ["ItemTypeS"].
        assertEquals(Collections.singletonList("S"), settings.getWorkfolderFilter("db"));
        assertEquals(Collections.singletonList("ItemTypeS"), settings.getWorkfolderItemFilter("db"));
        settings.setWorkfolderFilter(Arrays.asList("S", "UNCOMPLETE"), "db");
        // A stored filter comes back in the order it was given.
        assertEquals(Arrays.asList("S", "UNCOMPLETE"), settings.getWorkfolderFilter("db"));

        // Six distinct codes are added, with A first.
        for (String code : new String[]{"A", "B", "C", "D", "E", "F"})
            assertTrue(settings.addListValue("recent", code));
        // The list refuses "f" as a repeat of "F", ignoring case, and also a blank value; both
        // calls return false.
        assertFalse(settings.addListValue("recent", "f"));
        assertFalse(settings.addListValue("recent", " "));
        // The list holds the newest first and is capped at 5, so A, the oldest, has been dropped.
        assertEquals(Arrays.asList("F", "E", "D", "C", "B"), settings.getList("recent"));
        // An unknown list name yields an empty list.
        assertTrue(settings.getList("none").isEmpty());

        settings.incrementServerErrorCode();
        settings.incrementServerErrorCode();
        // Each call adds 1 to a counter that starts at 0.
        assertEquals(2, settings.getServerErrorCode());
        assertEquals("", settings.getServerErrorMessages());
    }

    @Test
    public void attachmentVersionsRefuseDuplicates() {
        AttachmentVersionStore dao = SharedDatabase.sharedAttachmentVersionDao;
        AttachmentVersion v = new AttachmentVersion();
        v.attachmentRecordGuid = "att1";
        v.versionNum = 3;
        v.filePath = "/files/att1.jpg";
        v.deleted = true;
        // A second insert of the same attachment guid is refused and returns false.
        assertTrue(dao.insert(v));
        assertFalse(dao.insert(v));
        AttachmentVersion read = dao.getByRecordGuid("att1");
        assertEquals(3, read.versionNum);
        // The deleted flag is read back along with the version number.
        assertTrue(read.deleted);
        assertNull(dao.getByRecordGuid(""));
        // clear empties the table, so the lookup below returns null.
        dao.clear();
        assertNull(dao.getByRecordGuid("att1"));
    }

    @Test
    public void percentageQueueMovesThroughItsStatuses() {
        PercentageQueueDao dao = ProjectDatabase.queueWorkfolderPercentageDao;
        PercentageQueueItem item = new PercentageQueueItem();
        item.recordGuid = "a";
        item.newPercentage = 100;
        item.status = "INQUEUE";
        // insert returns the new row id, which setStatus, update and deleteById take.
        long id = dao.insert(item);
        item.status = "SUCCESS";
        // The same object is inserted again as a second row, now with status SUCCESS.
        dao.insert(item);
        // Each status list holds only its own rows: one INQUEUE and one SUCCESS.
        assertEquals(1, dao.getInQueueItems().size());
        assertEquals("SUCCESS", dao.getSuccessfulItems().get(0).status);
        // RETRY counts as failed, so the first row now appears in getFailedItems.
        dao.setStatus(id, "RETRY");
        assertEquals(100, dao.getFailedItems().get(0).newPercentage);
        // A null id finds nothing.
        assertNull(dao.findById(null));
        // update finds the row through item.id, so the id returned by insert is copied in first.
        item.id = id;
        item.status = "FATAL";
        assertTrue(dao.update(item));
        // deleteById returns false once the row is gone.
        assertTrue(dao.deleteById(id));
        assertFalse(dao.deleteById(id));
    }

    @Test
    public void uploadQueuesKeepTheirRows() {
        PunchItem punch = new PunchItem();
        punch.projectRecordGuid = "p1";
        punch.parentIsoIdt = 42;
        punch.status = "INQUEUE";
        // A punch item stays pending while INQUEUE and moves to the failed list on FAIL.
        long id = ProjectDatabase.queuePunchItemDao.insert(punch);
        assertEquals(1, ProjectDatabase.queuePunchItemDao.getPendingItems().size());
        ProjectDatabase.queuePunchItemDao.updateStatus(id, "FAIL");
        assertEquals(42, ProjectDatabase.queuePunchItemDao.getFailedItems().get(0).parentIsoIdt);
        ProjectDatabase.queuePunchItemDao.updateStatus(id, "SUCCESS");
        // SUCCESS takes it out of the pending list.
        assertTrue(ProjectDatabase.queuePunchItemDao.getPendingItems().isEmpty());
        assertTrue(ProjectDatabase.queuePunchItemDao.delete(ProjectDatabase.queuePunchItemDao.getById(id)));

        punch.recordGuid = "r1";
        // The same PunchItem goes into a separate set-punch queue, which keeps its recordGuid and
        // status.
        long setId = ProjectDatabase.queueSetPunchItemDao.insert(punch);
        ProjectDatabase.queueSetPunchItemDao.updateStatus(setId, "SUCCESS");
        assertEquals("r1", ProjectDatabase.queueSetPunchItemDao.getById(setId).recordGuid);
        assertEquals("SUCCESS", ProjectDatabase.queueSetPunchItemDao.getById(setId).status);

        SyncRecord stats = new SyncRecord();
        stats.username = "ann";
        stats.projectNum = 7;
        // insert returns an id that getById reads back.
        assertEquals(7, ProjectDatabase.queueUserStatisticsDao.getById(ProjectDatabase.queueUserStatisticsDao.insert(stats)).projectNum);

        QuestionRequest question = new QuestionRequest();
        question.questionText = "Why?";
        assertTrue(ProjectDatabase.queueAskQuestionDao.insert(question) > 0);

        // The attachment queue row is written straight into queue_attachment_upload; the DAO is
        // only used to change its status and read it.
        ContentValues row = new ContentValues();
        row.put("attachment_type", "workfolder");
        row.put("image_name", "a.jpg");
        row.put("status", "NEW");
        long attachmentId = db.dbHelper.getWritableDatabase().insert("queue_attachment_upload", null, row);
        ProjectDatabase.queueAttachmentDao.setStatus(attachmentId, "INQUEUE");
        AttachmentQueueItem queued = ProjectDatabase.queueAttachmentDao.findById(attachmentId);
        assertEquals("a.jpg", queued.imageName);
        assertEquals("INQUEUE", queued.status);
        // An id one past the only row finds nothing.
        assertNull(ProjectDatabase.queueAttachmentDao.findById(attachmentId + 1));
    }

    @Test
    public void itemFiltersAreKeyedOnValue() {
        FilterOption weld = new FilterOption();
        weld.filterLabel = "Weld";
        weld.filterValue = "Weld";
        FilterOption again = new FilterOption();
        again.filterLabel = "Other";
        again.filterValue = "Weld";
        // Both filters share the filterValue "Weld", so only 1 is stored whatever their labels.
        assertEquals(1, ProjectDatabase.workfolderFilterDao.insertFilters(Arrays.asList(weld, again)));
        // An empty list writes nothing and returns 0.
        assertEquals(0, ProjectDatabase.workfolderFilterDao.insertFilters(Collections.emptyList()));
    }

    @Test
    public void upgradeWipesEveryTable() {
        ProjectDatabase.projectDao.insertAll(Collections.singletonList(project("p1", 1, null, false)));
        ProjectDatabase.settingsDao.incrementServerErrorCode();
        // Calling onUpgrade directly, from version 1 to 2, drops the data of every table.
        db.dbHelper.onUpgrade(db.dbHelper.getWritableDatabase(), 1, 2);
        assertEquals(0, ProjectDatabase.projectDao.count());
        // The settings counter is back at 0, like the row counts.
        assertEquals(0, ProjectDatabase.settingsDao.getServerErrorCode());
        assertEquals(0, DatabaseUtils.queryNumEntries(db.dbHelper.getWritableDatabase(), "workfolder_items"));
        // The project search still returns a list, so the tables exist again after the wipe.
        assertNotNull(ProjectDatabase.projectDao.search(null, null));
    }
}
