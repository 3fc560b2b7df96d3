/*
 * Drives the project part of the sync. It reads the last fetch time from the settings, asks the
 * server for newer projects and saves each one while keeping its local activation. It then moves
 * the fetch time forward and hands back the full local list.
 */
package nl.melsano.api.requests;

import android.os.Bundle;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import nl.melsano.api.ApiClient;
import nl.melsano.database.ProjectDatabase;
import nl.melsano.models.QuestionAttachmentRequest;
import nl.melsano.models.workfolder.Project;

/**
 * Fetches the projects changed since the last fetch and stores them. data is then every project
 * of the local database (List of Project), as the sync goes through them.
 */
public final class ProjectsRequest {

    public QuestionAttachmentRequest execute(Bundle params) {
        QuestionAttachmentRequest result = new QuestionAttachmentRequest();
        // The format has millisecond precision, no zone suffix and uses UTC. A stored 0 gives
        // "1970-01-01T00:00:00.000", so the first run asks for everything.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            String since = format.format(new Date(ProjectDatabase.settingsDao.getProjectsTimestamp()));
            for (Project project : ApiClient.get("projects?since=" + since, Project.class).data) {
                // Saved whole, which keeps the activation but restarts the project's work folder
                // and item timestamps, so its folders and items are fetched again.
                project.isActivated = ProjectDatabase.projectDao.getByRecordGuid(project.recordGuid).isActivated;
                ProjectDatabase.projectDao.save(project);
            }
            // Reached only when every project was saved; after a failure the old time stays, so
            // the next run asks again from there. It stores the device clock at this moment.
            ProjectDatabase.settingsDao.updateProjectsTimestamp();
            result.data = ProjectDatabase.projectDao.search(null, null);
        } catch (Exception e) {
            Log.w("ProjectsRequest", e);
            result.error = e;
        }
        return result;
    }
}
