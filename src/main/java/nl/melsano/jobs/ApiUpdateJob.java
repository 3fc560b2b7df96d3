/*
 * Keeps local project data in step with the server through one background job that reschedules
 * itself. Each run reads two stored settings, a scheduler period and a current-period counter. It
 * contacts the server only once the counter has reached the period; otherwise it adds 30000 to the
 * counter and queues itself again with a 30-second delay. A sync run calls deleteMarked on three
 * DAOs, fetches the projects, and for each activated project updates workfolders and items,
 * posting EventBus events on the way. While nothing changes the period grows from 60000 to 300000
 * to 1200000, and it drops back to 60000 once something does. The static helpers cancel the chain
 * by its tag and start it again.
 */
package nl.melsano.jobs;

import android.os.Bundle;
import android.util.Log;

import com.birbit.android.jobqueue.CancelResult;
import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.birbit.android.jobqueue.TagConstraint;

import org.greenrobot.eventbus.EventBus;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import nl.melsano.PrinceApplication;
import nl.melsano.api.requests.ProjectsRequest;
import nl.melsano.api.requests.WorkfolderItemsUpdateRequest;
import nl.melsano.api.requests.WorkfoldersUpdateRequest;
import nl.melsano.database.ProjectDatabase;
import nl.melsano.models.events.ItemStatusEvent;
import nl.melsano.models.events.QueueCompletedEvent;
import nl.melsano.models.events.RecordSelection;
import nl.melsano.models.events.SchedulerNotifyEvent;
import nl.melsano.models.workfolder.Project;
import nl.melsano.util.StorageUtils;

public class ApiUpdateJob extends Job
{
    private static final String TAG = ApiUpdateJob.class.getSimpleName();

    public ApiUpdateJob(Params params)
    {
        super(params);
    }

    /**
     * The three sets differ only in the delay (1000, 30000, 300000). All share
     * "instance-api-update" and "api-update", and "api-update" is the tag the cancel methods match.
     */
    private static final Params immediateJob;
    private static final Params thirtySecondJob;
    public static final Params fiveMinuteJob;

    static {
        // singleInstanceBy lets the library hold at most one waiting job with this id, so repeated
        // scheduling does not pile up checks.
        Params params = new Params(1000).requireNetwork();
        params.singleInstanceBy("instance-api-update");
        params.persist();
        params.delayInMs(1000L);
        immediateJob = params.addTags("api-update");

        params = new Params(1000).requireNetwork();
        params.singleInstanceBy("instance-api-update");
        params.persist();
        params.delayInMs(30000L);
        thirtySecondJob = params.addTags("api-update");

        params = new Params(1000).requireNetwork();
        params.singleInstanceBy("instance-api-update");
        params.persist();
        params.delayInMs(300000L);
        fiveMinuteJob = params.addTags("api-update");
    }

    @Override
    public void onAdded() {
        Log.d(TAG, "Job added to queue...");
    }

    /**
     * Nothing is done here, so a cancelled job queues no next check; the chain goes on only when
     * some code adds a new ApiUpdateJob.
     */
    @Override
    public void onCancel(int cancelReason, Throwable throwable) {
    }

    @Override
    public RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        // Any exception cancels the job at once, with no retry.
        return RetryConstraint.CANCEL;
    }

    @Override
    public void onRun() {
        // A stored 0 is read as not set, so the period defaults to 60000 and the counter to 30000.
        long schedulerPeriod = ProjectDatabase.settingsDao.getSchedulerPeriod();
        if (schedulerPeriod == 0L) {
            Log.d(TAG, "schedulerPeriod not found, setting manually...");
            ProjectDatabase.settingsDao.setSchedulerPeriod(60000L);
            schedulerPeriod = 60000L;
        }
        long schedulerCurrentPeriod = ProjectDatabase.settingsDao.getSchedulerCurrentPeriod();
        if (schedulerCurrentPeriod == 0L) {
            Log.d(TAG, "schedulerCurrentPeriod not found, setting manually...");
            ProjectDatabase.settingsDao.setSchedulerCurrentPeriod(30000L);
            schedulerCurrentPeriod = 30000L;
        }
        Log.d(TAG, "schedulerCurrentPeriod: " + schedulerCurrentPeriod);
        Log.d(TAG, "schedulerPeriod: " + schedulerPeriod);
        // Posts SchedulerNotifyEvent each time the counter lands on a multiple of 300000; with a
        // 1200000 period the event goes out at 300000, 600000, 900000 and 1200000.
        if ((schedulerCurrentPeriod >= 300000L) && (schedulerCurrentPeriod % 300000L == 0L)) {
            Log.d(TAG, "Scheduler current period bigger than PERIOD_NORMAL, notify user for manual trigger...");
            EventBus.getDefault().post(new SchedulerNotifyEvent());
        }
        // The counter passes 1200000 only when a run returns early after advancing it, for example
        // at 1200000 with too little storage; the next run then resets both values and restarts
        // from 30000.
        if (schedulerCurrentPeriod > 1200000L) {
            Log.d(TAG, "Scheduler current period bigger than PERIOD_LONG, resetting timers...");
            ProjectDatabase.settingsDao.setSchedulerCurrentPeriod(30000L);
            ProjectDatabase.settingsDao.setSchedulerPeriod(60000L);
            schedulerPeriod = 60000L;
            schedulerCurrentPeriod = 30000L;
        }
        // A counter below the period means no sync yet. With period 60000 and counter 30000, this
        // run stores 60000 and requeues, and the next run syncs. With period 300000, the checks at
        // 30000 through 270000 are skipped (nine runs) and the tenth syncs.
        if (schedulerCurrentPeriod < schedulerPeriod) {
            ProjectDatabase.settingsDao.setSchedulerCurrentPeriod(schedulerCurrentPeriod + 30000L);
            Log.d(TAG, "Sorry, schedulerCurrentPeriod: " + schedulerCurrentPeriod + " smaller than schedulerPeriod: " + schedulerPeriod + " , maybe next time...");
            PrinceApplication.getInstance().getJobManager().addJobInBackground(new ApiUpdateJob(thirtySecondJob));
            return;
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat("d MMM yyyy, HH:mm:ss.SSS", Locale.ENGLISH);
        Log.d(TAG, "ApiUpdateJob Started: " + dateFormat.format(Calendar.getInstance().getTime()));

        // Advanced before any request is sent. The early returns below keep this value and queue
        // the next check.
        ProjectDatabase.settingsDao.setSchedulerCurrentPeriod(schedulerCurrentPeriod + 30000L);

        ProjectDatabase.projectDao.deleteMarked();

        ProjectDatabase.workfolderDao.deleteMarked();
        ProjectDatabase.workfolderItemDao.deleteMarked();

        // Checked after the three delete calls, so those calls happen even when no request
        // follows.
        if (!StorageUtils.hasSufficientStorage()) {
            Log.d(TAG, "Sorry, insufficient storage available, maybe next time...");
            PrinceApplication.getInstance().getJobManager().addJobInBackground(new ApiUpdateJob(thirtySecondJob));
            return;
        }
        ProjectsRequest projectsRequest = new ProjectsRequest();
        @SuppressWarnings("unchecked")
        List<Project> projects = (List<Project>) projectsRequest.execute(new Bundle()).data;
        if (projects == null) {
            PrinceApplication.getInstance().getJobManager().addJobInBackground(new ApiUpdateJob(thirtySecondJob));
            return;
        }
        int updatedCount = 0;
        // Only activated projects are processed. updatedCount counts the workfolders and items updated
        // across all projects.
        for (Project project : projects) {
            if (project.isActivated) {
                // Each activated project is first marked "inprogress"; it gets "finished" from
                // this job only when neither request updated anything.
                postStatusEvent(project.recordGuid, "inprogress");

                WorkfoldersUpdateRequest workfoldersRequest = new WorkfoldersUpdateRequest();
                int workfoldersUpdated = workfoldersRequest.execute(project.recordGuid);
                Log.d(TAG, workfoldersUpdated + " workfolder/s updated");
                if (workfoldersUpdated > 0) {
                    updatedCount += workfoldersUpdated;
                    QueueCompletedEvent queueCompletedEvent = new QueueCompletedEvent();
                    queueCompletedEvent.names.add(project.recordGuid);
                    queueCompletedEvent.count = workfoldersUpdated;
                    EventBus.getDefault().post(queueCompletedEvent);
                }
                WorkfolderItemsUpdateRequest workfolderItemsRequest = new WorkfolderItemsUpdateRequest();
                // The result Bundle carries the item count under "count" and a map under
                // "updatedWorkfolders", which is passed on unchanged in the RecordSelection event.
                Bundle itemsResult = workfolderItemsRequest.execute(project.recordGuid);
                Log.d(TAG, itemsResult.getInt("count") + " workfolder item/s updated");
                if (itemsResult.getInt("count") > 0) {
                    updatedCount += itemsResult.getInt("count");
                    RecordSelection recordSelection = new RecordSelection();
                    recordSelection.count = itemsResult.getInt("count");
                    recordSelection.names.add(project.recordGuid);
                    @SuppressWarnings("unchecked")
                    HashMap<String, Integer> indexByName = (HashMap<String, Integer>)itemsResult.getSerializable("updatedWorkfolders");
                    recordSelection.indexByName = indexByName;
                    EventBus.getDefault().post(recordSelection);
                }
                if ((workfoldersUpdated == 0) && (itemsResult.getInt("count") == 0)) {
                    postStatusEvent(project.recordGuid, "finished");
                }
            }
        }
        // Resets the counter to 0, which the next run reads as unset and turns into 30000.
        ProjectDatabase.settingsDao.setSchedulerCurrentPeriod(0L);
        // Uses the period read at the start of the run, so both checks can fire in one pass: 60000
        // becomes 300000, 300000 becomes 1200000, and 1200000 stays 1200000. Any update sets it
        // back to 60000.
        if (updatedCount > 0) {
            ProjectDatabase.settingsDao.setSchedulerPeriod(60000L);
        } else {
            if (schedulerPeriod >= 60000L) {
                Log.d(TAG, "Scheduler period increased to PERIOD_NORMAL");
                ProjectDatabase.settingsDao.setSchedulerPeriod(300000L);
            }
            if (schedulerPeriod >= 300000L) {
                Log.d(TAG, "Scheduler period increased to PERIOD_LONG");
                ProjectDatabase.settingsDao.setSchedulerPeriod(1200000L);
            }
        }
        PrinceApplication.getInstance().getJobManager().addJobInBackground(new ApiUpdateJob(thirtySecondJob));
    }

    private static void postStatusEvent(String recordGuid, String status) {
        ItemStatusEvent event = new ItemStatusEvent();
        event.recordGuid = recordGuid;
        event.status = status;
        EventBus.getDefault().post(event);
        event.afterPost();
    }

    /**
     * Cancels every job tagged "api-update" and waits for the result on the calling thread. With
     * resetPeriods, both values become 60000, so the next job added syncs at once because the
     * counter is not below the period.
     */
    public static void cancelApiUpdateJobs(boolean resetPeriods)
    {
        CancelResult cancelResult = PrinceApplication.getInstance().getJobManager().cancelJobs(TagConstraint.ANY, new String[]{"api-update"});
        Collection<Job> cancelledJobs = cancelResult.getCancelledJobs();
        Collection<Job> failedToCancel = cancelResult.getFailedToCancel();

        if (resetPeriods) {
            ProjectDatabase.settingsDao.setSchedulerPeriod(60000L);
            ProjectDatabase.settingsDao.setSchedulerCurrentPeriod(60000L);
        }
        Log.d(TAG, "halt|cancelled jobs: " + cancelledJobs.size());
        Log.d(TAG, "halt|failed to cancel jobs: " + failedToCancel.size());
    }

    /**
     * Cancels in the background. rescheduleAll then sets both values to 60000 and adds the 1000 ms
     * job, so the first run after the reschedule syncs instead of skipping.
     */
    public static void rescheduleApiUpdates()
    {
        PrinceApplication.getInstance().getJobManager().cancelJobsInBackground(cancelResult -> rescheduleAll(true, cancelResult),
                TagConstraint.ANY, "api-update");
    }

    private static void rescheduleAll(boolean resetPeriods, CancelResult cancelResult)
    {
        Collection<Job> cancelledJobs = cancelResult.getCancelledJobs();
        Collection<Job> failedToCancel = cancelResult.getFailedToCancel();

        Log.d(TAG, "reschedule|cancelled jobs: " + cancelledJobs.size());
        Log.d(TAG, "reschedule|failed to cancel jobs: " + failedToCancel.size());
        if (resetPeriods) {
            ProjectDatabase.settingsDao.setSchedulerPeriod(60000L);
            ProjectDatabase.settingsDao.setSchedulerCurrentPeriod(60000L);
        }
        PrinceApplication.getInstance().getJobManager().addJobInBackground(new ApiUpdateJob(immediateJob));
    }

    /**
     * True once the counter reaches 300000, the same threshold as the first SchedulerNotifyEvent.
     */
    public static boolean isLongPeriod() {
        return ProjectDatabase.settingsDao.getSchedulerCurrentPeriod() >= 300000L;
    }
}
