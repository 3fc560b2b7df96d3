/*
 * Stand-in for the device and its user, for the README's start: starts the API stand-in with its
 * sample data, the app under Robolectric (manifest, PrinceApplication, the launcher activity),
 * waits for the app's first sync, lets the user pick the project and sync it, then opens the scan
 * screen for the codes given as -Dscan (several joined by "::") and prints what the screen shows.
 * Start: mvn -B test -Dtest=StartApp -Dscan=NAVI00001   (-Dproject=prj-1 picks the project)
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.callback.JobManagerCallbackAdapter;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import nl.melsano.PrinceApplication;
import nl.melsano.database.ProjectDatabase;
import nl.melsano.database.SharedDatabase;
import nl.melsano.jobs.ApiUpdateJob;
import nl.melsano.models.ActionCommand;
import nl.melsano.models.workfolder.WorkItem;
import nl.melsano.models.workfolder.Workfolder;
import nl.melsano.princeattachments.R;
import nl.melsano.ui.ScanResultActivity;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    private static ApiServer server;

    // Up before Robolectric creates the app, whose first sync asks the server
    @BeforeClass
    public static void startServer() throws Exception {
        server = ApiServer.startSample();
    }

    private final Semaphore syncs = new Semaphore(0);
    private ScanResultActivity screen;

    @Test
    public void start() throws Exception {
        String project = System.getProperty("project", "prj-1");
        String codes = System.getProperty("scan", "NAVI00001");
        SharedDatabase.sharedSettingsDao.saveCredentials("demo", "");
        PrinceApplication.getInstance().getJobManager().addCallback(new JobManagerCallbackAdapter() {
            @Override
            public void onAfterJobRun(Job job, int resultCode) {
                syncs.release();
            }
        });
        awaitSync();
        System.out.println("First sync: " + ProjectDatabase.projectDao.search(null, null).size() + " projects");
        // The user picks the project and asks for an update, so its folders and items come
        ProjectDatabase.projectDao.activate(project);
        ApiUpdateJob.rescheduleApiUpdates();
        awaitSync();
        System.out.println("Project " + project + " synced: " + ProjectDatabase.workfolderDao.searchWorkfolders(project, "", new java.util.ArrayList<>()).size() + " work folders");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScanResultActivity.class)
                .putExtra("projectRecordGuid", project)
                .putExtra("scanCodeResult", codes)
                .putExtra("moreThanOneResult", codes.contains("::"));
        screen = Robolectric.buildActivity(ScanResultActivity.class, intent).setup().get();
        settle();
        System.out.println("Scan " + codes + ":");
        print(R.id.workfolders_container, R.id.workfolder_recycler_view, "folder");
        print(R.id.workfolder_items_container, R.id.workfolder_items_recycler_view, "item");
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
        for (String code : codes.split("::")) {
            ActionCommand command = new ActionCommand(code);
            Workfolder folder = ProjectDatabase.workfolderDao.findByIsoAndProject(command.isoNumber, project);
            if (folder == null || command.itemCode.isEmpty()
                    || (command.actionType != ActionCommand.ActionType.HUNDRED_PERCENT && command.actionType != ActionCommand.ActionType.ZERO_PERCENT)) {
                continue;
            }
            for (WorkItem item : ProjectDatabase.workfolderItemDao.fetchByWorkfolder(project, folder.recordGuid)) {
                if (command.itemCode.equals(item.itemCde)) {
                    System.out.println("  stored: " + item.itemDescription + " " + item.percentage + "%");
                }
            }
        }
        PrinceApplication.getInstance().getJobManager().stop();
        server.http.stop(0);
    }

    private void awaitSync() throws InterruptedException {
        if (!syncs.tryAcquire(30, TimeUnit.SECONDS)) throw new IllegalStateException("no sync ran");
    }

    /** Runs the screen until its lists are loaded (its progress and refresh spinners are off). */
    private void settle() {
        long end = System.currentTimeMillis() + 30000;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        } while (System.currentTimeMillis() < end && (screen.findViewById(R.id.progress).getVisibility() == View.VISIBLE
                || ((SwipeRefreshLayout) screen.findViewById(R.id.workfolder_recycler_swipe_container)).isRefreshing()
                || ((SwipeRefreshLayout) screen.findViewById(R.id.workfolder_items_recycler_swipe_container)).isRefreshing()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** The rows of a pane when it is shown: their texts, and the switch state of item rows. */
    private void print(int pane, int list, String kind) {
        if (screen.findViewById(pane).getVisibility() != View.VISIBLE) return;
        RecyclerView rows = screen.findViewById(list);
        System.out.println("  " + kind + " rows: " + rows.getChildCount());
        for (int i = 0; i < rows.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) rows.getChildAt(i);
            StringBuilder line = new StringBuilder("   ");
            for (int j = 0; j < row.getChildCount(); j++) {
                View view = row.getChildAt(j);
                if (view instanceof SwitchCompat) {
                    line.append(" | switch ").append(((SwitchCompat) view).isChecked() ? "on" : "off");
                } else if (view instanceof TextView) {
                    line.append(" | ").append(((TextView) view).getText());
                }
            }
            System.out.println(line);
        }
    }
}
