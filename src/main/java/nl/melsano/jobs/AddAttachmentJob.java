/*
 * Sends one queued attachment upload to the server as an android-priority-jobqueue job, keyed by
 * the id of a row in the attachment queue table. onAdded marks the row INQUEUE, and onRun reloads
 * it, marks it INPROGRESS, sends the request and records SUCCESS or FAIL. A thrown exception makes
 * the library retry with growing delays. On cancellation, onCancel marks the row FAIL and queues
 * an AddQuestionJob that carries a failure message.
 */
package nl.melsano.jobs;

import android.os.Bundle;
import android.util.Log;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;

import org.greenrobot.eventbus.EventBus;

import nl.melsano.BuildInfo;
import nl.melsano.PrinceApplication;
import nl.melsano.api.requests.AddAttachmentRequest;
import nl.melsano.database.ProjectDatabase;
import nl.melsano.database.SharedDatabase;
import nl.melsano.models.QuestionAttachmentRequest;
import nl.melsano.models.events.WorkfolderSuccessEvent;
import nl.melsano.models.sync.AttachmentQueueItem;
import nl.melsano.models.sync.QuestionRequest;

public class AddAttachmentJob extends Job {
    private static final String TAG = AddAttachmentJob.class.getSimpleName();

    /**
     * Queue row id; -1 makes onAdded and onRun return at once.
     */
    private long mRecordID = -1L;
    /**
     * Row loaded by the latest onAdded or onRun, and used by onCancel; it stays null if neither
     * found the row.
     */
    private AttachmentQueueItem mAttachmentQueueItem;

    public AddAttachmentJob(long recordId) {
        super(createParams(recordId));
        mRecordID = recordId;
    }

    /**
     * The record id is part of the tag given to addTags(...), so each queue row gets its own
     * "add-attachment-<id>" value.
     */
    private static Params createParams(long recordId)
    {
        // Priority 200 and a network requirement. Jobs sharing a group id are run one at a time by
        // the library, so uploads go out in sequence.
        Params params = new Params(200).requireNetwork();
        params.groupBy("instance-add-attachment");
        params.delayInMs(1000L);
        params = params.addTags("add-attachment-" + recordId);
        params.persist();
        return params;
    }

    @Override
    public void onAdded() {
        if (mRecordID == -1L) {
            Log.d(TAG, "onAdded():mQueueID is null");
            return;
        }
        if (mRecordID > 0L) {
            Log.d(TAG, "onAdded():mQueueID is: " + mRecordID);
        }
        // Reads the row once the job is in the queue and flags it INQUEUE.
        mAttachmentQueueItem = ProjectDatabase.queueAttachmentDao.findById(mRecordID);
        if (mAttachmentQueueItem != null) {
            Log.d(TAG, "Item added with ID: " + mAttachmentQueueItem.id);
            ProjectDatabase.queueAttachmentDao.setStatus(mRecordID, "INQUEUE");
        } else {
            Log.d(TAG, "onAdded():mAttachmentQueueItem is null");
        }
    }

    @Override
    public void onRun() {
        if (mRecordID == -1L)
        {
            Log.d(TAG, "onRun():mQueueID is -1");
            return;
        }
        // Reloaded so the run works from the row as stored now, not from the copy read in onAdded.
        mAttachmentQueueItem = ProjectDatabase.queueAttachmentDao.findById(mRecordID);
        if (mAttachmentQueueItem == null)
        {
            Log.d(TAG, "onRun():mAttachmentQueueItem is null");
            return;
        }

        ProjectDatabase.queueAttachmentDao.setStatus(mRecordID, "INPROGRESS");

        String attachmentType = mAttachmentQueueItem.attachmentType;
        if ((attachmentType == null) || (attachmentType.isEmpty())) {
            attachmentType = "punchitem";
        }
        // The keys must match what AddAttachmentRequest reads. execute returns the response
        // directly, so the upload runs on this job's worker thread.
        Bundle args = new Bundle();
        args.putString("paramRmtDbName", mAttachmentQueueItem.projectRmtDbName);
        args.putString("paramAttachmentType", attachmentType);
        args.putString("paramAttachmentKey", mAttachmentQueueItem.attachmentKey);
        args.putString("paramDescription", mAttachmentQueueItem.description);
        args.putString("paramImageName", mAttachmentQueueItem.imageName);
        args.putString("paramImageBase64", mAttachmentQueueItem.imageBase64);
        AddAttachmentRequest adding = new AddAttachmentRequest();
        QuestionAttachmentRequest response = adding.execute(args);
        // A null response and an error response are both recorded as FAIL and return normally, so
        // the library treats the run as done and does not retry; only an exception leads to
        // shouldReRunOnThrowable.
        if (response == null)
        {
            ProjectDatabase.queueAttachmentDao.setStatus(mRecordID, "FAIL");
            return;
        }
        if (response.error != null)
        {
            ProjectDatabase.queueAttachmentDao.setStatus(mRecordID, "FAIL");
            Log.d(TAG, "onRun():addAttachmentRequest failed");
        } else {
            Log.d(TAG, "onRun():addAttachmentRequest success");
            ProjectDatabase.queueAttachmentDao.setStatus(mRecordID, "SUCCESS");
            EventBus.getDefault().post(new WorkfolderSuccessEvent());
        }
    }

    @Override
    public RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        // Retries after an exponentially growing delay that starts at 5000 ms: 5000 ms before the
        // first retry, 10000 ms before the second, 20000 ms before the third, until the library's
        // run limit ends the job and calls onCancel.
        return RetryConstraint.createExponentialBackoff(runCount, 5000L);
    }

    @Override
    public void onCancel(int cancelReason, Throwable throwable) {
        // Only a row loaded by onAdded or onRun is marked FAIL; with no loaded row the status is
        // left alone.
        if (mAttachmentQueueItem != null) {
            ProjectDatabase.queueAttachmentDao.setStatus(mRecordID, "FAIL");
        }

        // Adds the parent type and guid when a row was loaded; the text always ends with fixed
        // version text and the build time.
        String message = "Add Findings Queue Fail";
        if (mAttachmentQueueItem != null) {
            message = "Add Findings Queue Fail\nParentType: " + mAttachmentQueueItem.parentType;
            message = message + "\nParentRecordGuid: " + mAttachmentQueueItem.parentRecordGuid;
        }

        QuestionRequest questionRequest = new QuestionRequest();
        questionRequest.questionText = (message + " (Version: 1.4.1.1, Build Time : " + BuildInfo.buildTime + ")");

        questionRequest.user = SharedDatabase.sharedSettingsDao.getUserName();
        if (mAttachmentQueueItem != null) {
            questionRequest.projectNumber = mAttachmentQueueItem.projectRecordGuid;
            questionRequest.projectURL = mAttachmentQueueItem.projectRmtDbName;
        }
        long questionId = -1L;
        // Wraps the insert in a transaction on the ask-question DAO's database. If the insert
        // throws, setTransactionSuccessful is skipped, endTransaction rolls back and questionId
        // stays -1.
        ProjectDatabase.queueAskQuestionDao.database.beginTransaction();
        try
        {
            questionId = ProjectDatabase.queueAskQuestionDao.insert(questionRequest);
            ProjectDatabase.queueAskQuestionDao.database.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ProjectDatabase.queueAskQuestionDao.database.endTransaction();
        }
        // Queues a follow-up AddQuestionJob only when the insert returned a positive id.
        if (questionId > 0L) {
            Log.d(TAG, "JobManager triggered with: " + questionId);
            PrinceApplication.getInstance().getJobManager().addJobInBackground(new AddQuestionJob(questionId));
        }
    }
}
