/*
 * Drives the app's own JobManager against a local ApiServer seeded with sample records, and checks
 * what the sync, scheduler and attachment jobs leave in the databases, in the job queue and on the
 * EventBus. A callback releases one semaphore permit per finished job run and awaitRun takes one,
 * so each wait matches exactly one run; events posted from any thread are gathered into a list
 * that event() searches. setUp saves login credentials and waits for the sync started when the
 * application starts; tearDown stops the JobManager. Tests change the server's records in place to
 * stand for remote edits.
 */
package nl.melsano.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.JobManager;
import com.birbit.android.jobqueue.TagConstraint;
import com.birbit.android.jobqueue.callback.JobManagerCallbackAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import nl.melsano.PrinceApplication;
import nl.melsano.dao.SettingsDao;
import nl.melsano.database.ProjectDatabase;
import nl.melsano.database.SharedDatabase;
import nl.melsano.models.events.QueueCompletedEvent;
import nl.melsano.models.events.RecordSelection;
import nl.melsano.models.events.SchedulerNotifyEvent;
import nl.melsano.models.events.WorkfolderSuccessEvent;
import stubs.ApiServer;

/**
 * The jobs run by the app's own JobManager against the API stand-in (stubs/sample-data.json).
 */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {
    /**
     * Started once per class and shared, so record changes made in one test remain for the later
     * ones.
     */
    private static ApiServer server;
    /**
     * Starts with no permits, so awaitRun blocks until a run has released one.
     */
    private final Semaphore runs = new Semaphore(0);
    /**
     * Jobs post events on their own threads while the test thread reads them, which is why the
     * list is concurrent.
     */
    private final List<Object> events = new CopyOnWriteArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        server = ApiServer.startSample();
    }

    @AfterClass
    public static void stopServer() {
        server.http.stop(0);
    }

    @Before
    public void setUp() throws Exception {
        // Saved before the first run is awaited, so that run's requests use them.
        SharedDatabase.sharedSettingsDao.saveCredentials("demo", "secret");
        EventBus.getDefault().register(this);
        // Releases a permit on every run whatever the resultCode, so failed runs also end a wait.
        jobs().addCallback(new JobManagerCallbackAdapter() {
            @Override
            public void onAfterJobRun(Job job, int resultCode) {
                runs.release();
            }
        });
        // the first sync, started by PrinceApplication.onCreate: projects only, none is activated
        awaitRun();
        // The sample data holds 2 projects.
        assertEquals(2, ProjectDatabase.projectDao.search(null, null).size());
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        // Stopping it keeps jobs queued here from running during the next test.
        jobs().stop();
    }

    @Subscribe
    public void onEvent(Object event) {
        events.add(event);
    }

    @Test
    public void syncFillsActivatedProjectThenRaisesPeriodWhenNothingChanged() throws Exception {
        SettingsDao settings = ProjectDatabase.settingsDao;
        // 300000 is the period before any project is activated.
        assertEquals(300000L, settings.getSchedulerPeriod());
        ProjectDatabase.projectDao.activate("prj-1");
        // Activating prj-1 and rescheduling makes the next run fetch its folders and items.
        ApiUpdateJob.rescheduleApiUpdates();
        awaitRun();
        assertEquals(2, ProjectDatabase.workfolderDao.searchWorkfolders("prj-1", null, new ArrayList<>()).size());
        assertEquals(2, ProjectDatabase.workfolderItemDao.fetchByWorkfolder("prj-1", "wf-1").size());
        assertEquals(1, ProjectDatabase.workfolderItemDao.fetchByWorkfolder("prj-1", "wf-2").size());
        // prj-2 was never activated, so none of its folders are stored.
        assertTrue(ProjectDatabase.workfolderDao.searchWorkfolders("prj-2", null, new ArrayList<>()).isEmpty());
        assertEquals(2, event(QueueCompletedEvent.class).count);
        RecordSelection items = event(RecordSelection.class);
        assertEquals(3, items.count);
        assertEquals(Integer.valueOf(2), items.indexByName.get("1"));
        assertEquals("inprogress", ProjectDatabase.projectDao.getByRecordGuid("prj-1").updateStatus);
        // A run that stored new data lowers the period to 60000, resets the current period to 0
        // and marks the project inprogress.
        assertEquals(60000L, settings.getSchedulerPeriod());
        assertEquals(0L, settings.getSchedulerCurrentPeriod());
        // count() waits on the JobManager, so it goes through offMain; the one job left is the
        // next scheduled check.
        assertEquals(1, (int) offMain(() -> jobs().count()));

        ApiUpdateJob.rescheduleApiUpdates();
        awaitRun();
        // A second run with no remote changes marks the project finished and restores the period
        // of 300000.
        assertEquals("finished", ProjectDatabase.projectDao.getByRecordGuid("prj-1").updateStatus);
        assertEquals(300000L, settings.getSchedulerPeriod());

        // a changed folder replaces the stored one; a deleted one is flagged for the purge
        for (Map<String, Object> folder : server.records("workfolders")) {
            // A later UpdatedAt makes every folder count as changed on the next run.
            folder.put("UpdatedAt", "9999-12-31T00:00:00.000");
            if ("wf-1".equals(folder.get("RecordGuid"))) folder.put("perc-completed", 75);
            if ("wf-2".equals(folder.get("RecordGuid"))) folder.put("Deleted", true);
        }
        // Clearing leaves only this run's events for event() to find.
        events.clear();
        ApiUpdateJob.rescheduleApiUpdates();
        awaitRun();
        assertEquals(75.0, ProjectDatabase.workfolderDao.findByRecordGuid("wf-1").percentage, 0);
        // The deleted folder is kept with its flag set rather than removed.
        assertTrue(ProjectDatabase.workfolderDao.findByRecordGuid("wf-2").deleted);
        assertEquals(2, event(QueueCompletedEvent.class).count);
    }

    @Test
    public void schedulerSkipsNotifiesResetsAndCancels() throws Exception {
        SettingsDao settings = ProjectDatabase.settingsDao;
        // onRun is called directly on the test thread, outside the JobManager, so the settings can
        // be checked between runs.
        ApiUpdateJob job = new ApiUpdateJob(ApiUpdateJob.fiveMinuteJob);
        job.onRun();
        // After one run the current period is 60000, still below the period of 300000, and no
        // notice is posted.
        assertEquals(60000L, settings.getSchedulerCurrentPeriod());
        assertEquals(300000L, settings.getSchedulerPeriod());
        assertEquals(null, event(SchedulerNotifyEvent.class));

        settings.setSchedulerPeriod(1200000L);
        settings.setSchedulerCurrentPeriod(300000L);
        job.onRun();
        // With current at 300000 and period at 1200000, the run posts a SchedulerNotifyEvent and
        // moves current to 330000.
        assertNotNull(event(SchedulerNotifyEvent.class));
        assertEquals(330000L, settings.getSchedulerCurrentPeriod());

        settings.setSchedulerCurrentPeriod(1230000L);
        // With current at 1230000, past the period of 1200000, the run sets both back to 60000.
        job.onRun();
        assertEquals(60000L, settings.getSchedulerPeriod());
        assertEquals(60000L, settings.getSchedulerCurrentPeriod());

        settings.setSchedulerPeriod(1200000L);
        // Cancelling with true empties the queue and puts both periods back to 60000, although the
        // period was just raised.
        assertEquals(0, (int) offMain(() -> {
            ApiUpdateJob.cancelApiUpdateJobs(true);
            return jobs().count();
        }));
        assertEquals(60000L, settings.getSchedulerPeriod());
        assertEquals(60000L, settings.getSchedulerCurrentPeriod());

        // a refused projects request still queues the next check
        SharedDatabase.sharedSettingsDao.saveCredentials("", "");
        job.onRun();
        assertEquals(1, (int) offMain(() -> jobs().count()));
    }

    @Test
    public void attachmentIsSentOrRefused() throws Exception {
        // The second row has no image, and its job ends with status FAIL.
        long sent = queueAttachment("wf-2", "aGVsbG8=");
        long refused = queueAttachment("wf-2", null);
        jobs().addJobInBackground(new AddAttachmentJob(sent));
        jobs().addJobInBackground(new AddAttachmentJob(refused));
        // One wait for each queued job.
        awaitRun();
        awaitRun();
        assertEquals("SUCCESS", ProjectDatabase.queueAttachmentDao.findById(sent).status);
        assertEquals("FAIL", ProjectDatabase.queueAttachmentDao.findById(refused).status);
        assertNotNull(event(WorkfolderSuccessEvent.class));
        List<String> held = new ArrayList<>();
        for (Map<String, Object> a : server.records("attachments")) {
            if ("wf-2".equals(a.get("ParentRecordGuid"))) held.add(a.get("Description") + " " + a.get("ImageBase64"));
        }
        // Only the sent attachment reached the server, carrying the row's description and image
        // data.
        assertEquals(List.of("photo wf-2 aGVsbG8="), held);
    }

    @Test
    public void cancelledAttachmentIsReportedByQuestion() throws Exception {
        long id = queueAttachment("wf-1", "aGVsbG8=");
        jobs().addJobInBackground(new AddAttachmentJob(id));
        // Cancelling uses the tag built from the row id, and the call has to run off the main
        // thread.
        offMain(() -> jobs().cancelJobs(TagConstraint.ANY, "add-attachment-" + id));
        // the question job's run; the cancelled job ran on the stored copy, made before onAdded
        awaitRun();
        // The question's queue row, read with id 1, ends as SUCCESS.
        assertEquals("SUCCESS", ProjectDatabase.queueAskQuestionDao.findById(1).status);
        String text = null;
        for (Map<String, Object> q : server.records("questions")) {
            // The question is picked out by the user name saved in setUp.
            if ("demo".equals(q.get("user"))) text = (String) q.get("questionText");
        }
        assertTrue(text, text.startsWith("Add Findings Queue Fail (Version: 1.4.1.1, Build Time : 20"));
    }

    /**
     * Writes the row directly into queue_attachment_upload and returns its id; the parent key and
     * parent guid get the same value, and the image may be null.
     */
    private long queueAttachment(String parent, String image) {
        ContentValues values = new ContentValues();
        values.put("project_rmt_db_name", "demo");
        values.put("project_record_guid", "prj-1");
        values.put("punchitem_attachment_key", parent);
        values.put("punchitem_description", "photo " + parent);
        values.put("parent_type", "workfolder");
        values.put("parent_record_guid", parent);
        values.put("image_name", "photo.jpg");
        values.put("image_base64", image);
        return ProjectDatabase.queueAttachmentDao.database.insert("queue_attachment_upload", null, values);
    }

    private static JobManager jobs() {
        // The application's JobManager, the same one that setUp waits on and tearDown stops.
        return PrinceApplication.getInstance().getJobManager();
    }

    /** JobManager's waiting calls refuse the main thread, which runs the tests. */
    private static <T> T offMain(Callable<T> call) throws Exception {
        // Runs the call on a new worker thread and waits at most 20 s; a timeout or a thrown
        // exception fails the test.
        return Executors.newSingleThreadExecutor().submit(call).get(20, TimeUnit.SECONDS);
    }

    private void awaitRun() throws InterruptedException {
        // Takes one permit per finished run, and fails with "no job ran" after 20 s.
        assertTrue("no job ran", runs.tryAcquire(20, TimeUnit.SECONDS));
    }

    private <T> T event(Class<T> type) {
        // Returns the first collected event of the type, or null, which one test asserts.
        for (Object event : events) if (type.isInstance(event)) return type.cast(event);
        return null;
    }
}
