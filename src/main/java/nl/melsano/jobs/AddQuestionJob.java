/*
 * Sends one queued question as a persistent job. The job keeps only the row id and rereads the row
 * when it runs. The row goes to INPROGRESS, then to SUCCESS or FAIL depending on whether the
 * request's answer carries an error; an error answer is not retried. A thrown exception is retried
 * with backoff, and a cancel or final give-up stores FAIL.
 */
package nl.melsano.jobs;

import android.util.Log;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;

import nl.melsano.api.requests.AddQuestionRequest;
import nl.melsano.database.ProjectDatabase;
import nl.melsano.models.QuestionAttachmentRequest;
import nl.melsano.models.sync.QuestionRequest;

/**
 * Sends one stored queue_ask_question row to the server. Like AddAttachmentJob, the row's status
 * moves through INPROGRESS and ends as FAIL or SUCCESS.
 */
public class AddQuestionJob extends Job {
    private static final String TAG = AddQuestionJob.class.getSimpleName();

    private final long mRecordID;

    public AddQuestionJob(long recordId) {
        // The job needs network, and jobs in this group run one at a time. The first run waits one
        // second, and the tag names this record's job.
        super(new Params(200).requireNetwork().groupBy("instance-add-question").delayInMs(1000L)
                .addTags("add-question-" + recordId).persist());
        mRecordID = recordId;
    }

    @Override
    public void onAdded() {
        Log.d(TAG, "onAdded():mQueueID is: " + mRecordID);
    }

    @Override
    public void onRun() {
        QuestionRequest question = ProjectDatabase.queueAskQuestionDao.findById(mRecordID);
        // If the row was removed after queueing, the job ends with no status written.
        if (question == null) {
            Log.d(TAG, "onRun():question is null");
            return;
        }
        ProjectDatabase.queueAskQuestionDao.setStatus(mRecordID, "INPROGRESS");
        QuestionAttachmentRequest result = new AddQuestionRequest().execute(question);
        ProjectDatabase.queueAskQuestionDao.setStatus(mRecordID, result.error == null ? "SUCCESS" : "FAIL");
    }

    @Override
    public RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        // The retry delay starts at five seconds and grows with runCount.
        return RetryConstraint.createExponentialBackoff(runCount, 5000L);
    }

    @Override
    public void onCancel(int cancelReason, Throwable throwable) {
        ProjectDatabase.queueAskQuestionDao.setStatus(mRecordID, "FAIL");
    }
}
