/*
 * Robolectric tests for the scan result screen. Each test fills the local databases by hand with
 * one project, two work folders and four work items. It then starts ScanResultActivity with an
 * intent carrying the scanned codes and drives its lists by clicks. Afterwards it checks the rows,
 * panes, toasts and stored percentages that result. The app's job manager is stopped first so that
 * only this data is shown, while findings and attachments are expected from the in-memory API
 * server started once for the class. scan and settle must run before any view is read, because the
 * screen fills its lists while the main looper runs.
 */
package nl.melsano.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import nl.melsano.PrinceApplication;
import nl.melsano.api.ApiClient;
import nl.melsano.database.ProjectDatabase;
import nl.melsano.database.SharedDatabase;
import nl.melsano.models.FragmentType;
import nl.melsano.models.workfolder.Project;
import nl.melsano.models.workfolder.WorkItem;
import nl.melsano.models.workfolder.Workfolder;
import nl.melsano.princeattachments.R;
import stubs.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class ScanResultActivityTest {

    /**
     * Set by scan. tearDown destroys only the last scanned screen, so a test that scans twice
     * destroys the first screen itself before the second scan.
     */
    private ActivityController<ScanResultActivity> controller;
    private ScanResultActivity activity;

    /**
     * Shared by all tests: it is started once before the class and stopped after it, so an
     * attachment posted in one test stays on the server for the tests that follow.
     */
    private static ApiServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ApiServer.startSample();
    }

    @AfterClass
    public static void stopServer() {
        // A delay of zero closes the listener without waiting for exchanges still in progress.
        server.http.stop(0);
    }

    @Before
    public void setUp() {
        // the data is put in by hand: the app's own sync stays out
        PrinceApplication.getInstance().getJobManager().stop();
        SharedDatabase.sharedSettingsDao.saveCredentials("demo", "secret");
        // P1 is the project every intent names; a folder scan is expected to mark it activated.
        Project project = new Project();
        project.recordGuid = "P1";
        project.rmtDbName = "DB1";
        ProjectDatabase.projectDao.save(project);
        // Every item points at wf-1, so folder 42 holds all four items and folder 43 holds none.
        ProjectDatabase.workfolderDao.insertAll(Arrays.asList(folder(42), folder(43)));
        // storedPercentage looks items up by their numbers 7 to 10. GH78 (Weld) names I-EF56 as
        // its parent, which is Spool's record guid, so Weld is Spool's only child.
        ProjectDatabase.workfolderItemDao.saveItems(Arrays.asList(
                item("AB12", "Valve", 7, 50, null), item("CD34", "Flange", 8, 50, null),
                item("EF56", "Spool", 9, 100, null), item("GH78", "Weld", 10, 50, "I-EF56")), "insert");
    }

    @After
    public void tearDown() {
        // Runs after every test, on the activity of its last scan only.
        controller.pause().stop().destroy();
    }

    private static Workfolder folder(int iso) {
        Workfolder w = new Workfolder();
        // Example: iso 42 gives wf-1 and iso 43 gives wf-2, the guid the items refer to.
        w.recordGuid = "wf-" + (iso - 41);
        w.isoIdt = iso;
        w.workfolderDes = "Folder " + iso;
        w.projectRecordGuid = "P1";
        return w;
    }

    private static WorkItem item(String code, String description, int num, int percentage, String parent) {
        WorkItem i = new WorkItem();
        // The guid is the code with an I- prefix, which lets a child name its parent by code.
        i.recordGuid = "I-" + code;
        i.itemCde = code;
        i.itemDescription = description;
        i.itemNum = num;
        // Only EF56 is marked as having children, matching the one item that names it as parent.
        i.hasChild = code.equals("EF56");
        i.recordGuidParent = parent;
        // Every item belongs to folder 42 (guid wf-1), whatever the caller passes.
        i.isoIdt = 42;
        i.workfolderRecordGuid = "wf-1";
        i.projectRecordGuid = "P1";
        i.percentage = percentage;
        i.extraSearch = "ItemTypeS";
        return i;
    }

    /** Starts the screen for the codes and waits until its lists are loaded. */
    private void scan(String codes) {
        // moreThanOneResult is derived from the codes: it is true exactly when they contain the ::
        // separator, as in the multi-code tests.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScanResultActivity.class)
                .putExtra("projectRecordGuid", "P1")
                .putExtra("scanCodeResult", codes)
                .putExtra("moreThanOneResult", codes.contains("::"));
        // setup() runs the activity through create, start, resume and the visible step, so its
        // views exist before settle polls them.
        controller = Robolectric.buildActivity(ScanResultActivity.class, intent).setup();
        activity = controller.get();
        settle();
    }

    private void settle() {
        // The timeout is 10 s of wall-clock time, while idleFor advances the looper's simulated
        // clock by 50 ms a step, so loading that never finishes fails the test instead of hanging
        // it.
        long end = System.currentTimeMillis() + 10000;
        // Loops until the progress view is hidden and neither swipe container is refreshing. The
        // check follows each idle step, so at least one step always runs.
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            assertTrue("loading timed out", System.currentTimeMillis() < end);
        } while (shown(R.id.progress) || refreshing(R.id.workfolder_recycler_swipe_container) || refreshing(R.id.workfolder_items_recycler_swipe_container));
        // An extra 500 ms of looper time lets work posted after the spinners stop run before the
        // rows are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private boolean refreshing(int id) {
        // The id must name a SwipeRefreshLayout, or the cast fails.
        return ((SwipeRefreshLayout) activity.findViewById(id)).isRefreshing();
    }

    private boolean shown(int id) {
        // Only VISIBLE counts as shown; INVISIBLE and GONE both give false.
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The rows of a list: their first text, and for items the switch state. */
    private List<String> rows(int id) {
        RecyclerView list = activity.findViewById(id);
        List<String> rows = new ArrayList<>();
        // Counts the child views the RecyclerView has laid out, not the adapter's items. The tests
        // rely on their few rows all being laid out.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            SwitchCompat s = row.findViewById(R.id.switchPercentage);
            // Item rows are recognised by their switch and read from txtDescription, folder rows
            // by txtIso, and all other rows from android.R.id.text1. Example: a Valve row with its
            // switch checked gives "Valve on", and a folder row gives "42".
            TextView text = row.findViewById(s != null ? R.id.txtDescription : row.findViewById(R.id.txtIso) != null ? R.id.txtIso : android.R.id.text1);
            rows.add(text.getText() + (s == null ? "" : s.isChecked() ? " on" : " off"));
        }
        return rows;
    }

    private static int storedPercentage(int itemNum) {
        // Reads the value straight from the database, so it shows what a scan wrote, independent
        // of the switch shown on screen.
        return ProjectDatabase.workfolderItemDao.findBySubItemNumber(itemNum).percentage;
    }

    @Test
    public void showsWhatTheScanNames() {
        scan("NAVI00042");
        // A folder-only scan lists folder 42 alone and leaves the items pane hidden.
        assertEquals(Arrays.asList("42"), rows(R.id.workfolder_recycler_view));
        assertFalse(shown(R.id.workfolder_items_container));
        assertTrue(ProjectDatabase.projectDao.getByRecordGuid("P1").isActivated);
        controller.pause().stop().destroy();

        // A 100% code for AB12 shows folder 42's items with Valve on and writes 100 for item 7,
        // while Flange (item 8) keeps its 50.
        scan("100%00042AB12");
        assertTrue(shown(R.id.workfolder_items_container));
        assertEquals(Arrays.asList("Valve on"), rows(R.id.workfolder_items_recycler_view));
        assertEquals(100, storedPercentage(7));
        assertEquals(50, storedPercentage(8));
    }

    @Test
    public void severalCodesForOneFolderListEachItemOnce() {
        // Four codes naming one folder: CD34 appears twice but is listed once, the 000% code
        // lowers Spool from 100 to 0, and the 100% code raises Flange from 50 to 100.
        scan("I00010000007::100%00042CD34::100%00042CD34::000%00042EF56");
        // Counted on the adapter rather than with rows(), so it checks items and not laid-out
        // views.
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.workfolder_recycler_view)).getAdapter().getItemCount());
        // the "I" code navigates: its switch is left as stored
        assertEquals(Arrays.asList("Valve off", "Flange on", "Spool off"), rows(R.id.workfolder_items_recycler_view));
        assertEquals(50, storedPercentage(7));
        assertEquals(100, storedPercentage(8));
        assertEquals(0, storedPercentage(9));
    }

    @Test
    public void missingItemShowsTheSyncToast() {
        // A code whose item is not in the database gives the toast and an empty folder list.
        scan("I00010000099");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Data synchronization is not done yet."));
        assertEquals(0, rows(R.id.workfolder_recycler_view).size());
        controller.pause().stop().destroy();

        // several codes, none found
        scan("I00010000098::I00010000099");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Data synchronization is not done yet."));
        assertEquals(0, rows(R.id.workfolder_recycler_view).size());
    }

    @Test
    public void backFromItemsFinishesOnlyWhenTheScanNamedItems() {
        scan("100%00042AB12");
        // When the scan opened the items directly, back closes the whole screen and leaves the
        // session on the work folder screen.
        activity.findViewById(R.id.btnWorkfolderItemsBack).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(FragmentType.Screen.WORKFOLDERS, PrinceApplication.getInstance().getSession().activeFragment);
        controller.pause().stop().destroy();

        // a folder-only code: the folder is opened by hand and back returns to the folders
        scan("NAVI00042::100%00042AB12");
        assertFalse(shown(R.id.workfolder_items_container));
        ((RecyclerView) activity.findViewById(R.id.workfolder_recycler_view)).getChildAt(0).performClick();
        settle();
        assertTrue(shown(R.id.workfolder_items_container));
        // txtNum shows the iso number of the opened folder.
        assertEquals("42", ((TextView) activity.findViewById(R.id.txtNum)).getText().toString());
        activity.findViewById(R.id.btnWorkfolderItemsBack).performClick();
        assertFalse(activity.isFinishing());
        assertTrue(shown(R.id.workfolders_container));
        assertFalse(shown(R.id.workfolder_items_container));
    }

    @Test
    public void anItemWithChildrenOpensThem() {
        scan("100%00042EF56");
        ((RecyclerView) activity.findViewById(R.id.workfolder_items_recycler_view)).getChildAt(0).performClick();
        settle();
        assertEquals(Arrays.asList("Weld off"), rows(R.id.workfolder_items_recycler_view));
        assertTrue(shown(R.id.btnBackForFindings));

        // back from the children reopens the folder's items
        activity.findViewById(R.id.btnWorkfolderItemsBack).performClick();
        settle();
        // Spool shows on again, kept at the 100 the scan wrote.
        assertEquals(Arrays.asList("Spool on"), rows(R.id.workfolder_items_recycler_view));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void findingsAndAttachmentsComeFromTheServer() throws Exception {
        // Posted before the scan, so a finding has an attachment beyond the sample data. The
        // server stores AttachmentKey as the attachment's parent, and fnd-1 must be the finding
        // listed as "1 Leaking flange", since clicking that finding shows this photo.
        ApiClient.post("attachments", Map.of("AttachmentKey", "fnd-1", "ImageBase64", "aGk=", "Description", "Gasket photo"));
        scan("NAVI00042");
        // This row view is kept and clicked again after returning from the attachments, so the
        // folder list must still hold the same view.
        View row = ((RecyclerView) activity.findViewById(R.id.workfolder_recycler_view)).getChildAt(0);
        row.findViewById(R.id.btnAttachments).performClick();
        settle();
        // Only the folder's own attachment is listed, not the one posted for the finding.
        assertEquals(Arrays.asList("Overview photo"), rows(R.id.attachments_recycler_view));
        activity.findViewById(R.id.btnWorkfolderAttachmentsBack).performClick();
        assertTrue(shown(R.id.workfolders_container));

        row.findViewById(R.id.btnFindings).performClick();
        settle();
        assertEquals(Arrays.asList("1 Leaking flange"), rows(R.id.findings_recycler_view));
        ((RecyclerView) activity.findViewById(R.id.findings_recycler_view)).getChildAt(0).performClick();
        settle();
        assertEquals(Arrays.asList("Gasket photo"), rows(R.id.attachments_recycler_view));
        // back from a finding's attachments returns to the findings
        activity.findViewById(R.id.btnWorkfolderAttachmentsBack).performClick();
        assertTrue(shown(R.id.findings_container));
        assertFalse(shown(R.id.attachments_container));

        // left by the system back key from a finding's attachments: a new scan shows the folder's own
        ((RecyclerView) activity.findViewById(R.id.findings_recycler_view)).getChildAt(0).performClick();
        settle();
        // Destroying the screen while a finding's attachments are open stands for leaving it. The
        // next scan must not keep the finding as the attachments' parent.
        controller.pause().stop().destroy();
        scan("NAVI00042");
        ((RecyclerView) activity.findViewById(R.id.workfolder_recycler_view)).getChildAt(0).findViewById(R.id.btnAttachments).performClick();
        settle();
        // The folder's own attachment again, not Gasket photo.
        assertEquals(Arrays.asList("Overview photo"), rows(R.id.attachments_recycler_view));
    }

    @Test
    public void rotationRebuildsTheViewInPlace() {
        scan("100%00042AB12");
        // Copies the current configuration so that only the orientation differs.
        android.content.res.Configuration land = new android.content.res.Configuration(activity.getResources().getConfiguration());
        land.orientation = android.content.res.Configuration.ORIENTATION_LANDSCAPE;
        // The test keeps using the activity field taken before the change. It therefore relies on
        // the same instance handling the change, with the items pane, folder number and switch
        // states kept.
        controller.configurationChange(land);
        settle();
        assertTrue(shown(R.id.workfolder_items_container));
        assertFalse(shown(R.id.workfolders_container));
        // txtHours is expected to be visible in the landscape items pane.
        assertTrue(shown(R.id.txtHours));
        assertEquals("42", ((TextView) activity.findViewById(R.id.txtNum)).getText().toString());
        assertEquals(Arrays.asList("Valve on"), rows(R.id.workfolder_items_recycler_view));
    }
}
