/*
 * Starts the app process by opening both databases, creating the job manager and starting the
 * first API sync. It then exposes itself, the job manager and the on-screen selection through
 * static and instance getters.
 */
package nl.melsano;

import android.app.Application;

import com.birbit.android.jobqueue.JobManager;
import com.birbit.android.jobqueue.config.Configuration;

import nl.melsano.database.ProjectDatabase;
import nl.melsano.database.SharedDatabase;
import nl.melsano.jobs.ApiUpdateJob;
import nl.melsano.models.FragmentType;
import nl.melsano.models.workfolder.Project;
import nl.melsano.models.workfolder.Workfolder;
import nl.melsano.models.workfolder.WorkfolderFinding;

/**
 * The application: opens the databases, runs the background jobs and keeps the session.
 */
public class PrinceApplication extends Application {

    /**
     * Set in onCreate, and null until the system has created the application.
     */
    private static PrinceApplication instance;

    private JobManager jobManager;
    /**
     * One session per process, showing WORKFOLDERS with nothing selected at the start.
     */
    private final Session session = new Session();

    /**
     * What the user has selected on the screens.
     */
    public static final class Session {
        public FragmentType.Screen activeFragment = FragmentType.Screen.WORKFOLDERS;
        public Project selectedProject;
        public Workfolder selectedWorkfolder;
        public WorkfolderFinding selectedWorkfolderFinding;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first, so code run by the database and job setup below can already reach
        // getInstance().
        instance = this;
        new SharedDatabase(this).open();
        new ProjectDatabase(this, AppConfig.PROJECT_DATABASE_NAME).open();
        // Built before the first reschedule below, so getJobManager() returns it from then on.
        jobManager = new JobManager(new Configuration.Builder(this).build());
        // The first sync runs at once; each run queues the next one.
        ApiUpdateJob.rescheduleApiUpdates();
    }

    public static PrinceApplication getInstance() {
        return instance;
    }

    public JobManager getJobManager() {
        return jobManager;
    }

    public Session getSession() {
        return session;
    }
}
