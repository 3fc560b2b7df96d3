/*
 * Syncs one project's work folders. Every stored copy of each fetched folder is deleted and the
 * fetched set is inserted. The project's folder timestamp is then moved to the server's page time.
 */
package nl.melsano.api.requests;

import android.util.Log;

import nl.melsano.api.ApiClient;
import nl.melsano.database.ProjectDatabase;
import nl.melsano.models.workfolder.Project;
import nl.melsano.models.workfolder.Workfolder;

/**
 * Fetches the work folders of a project changed since its stored timestamp and stores them.
 */
public final class WorkfoldersUpdateRequest {

    /**
     * Returns how many work folders changed, 0 when the request failed.
     */
    public int execute(String projectGuid) {
        Project project = ProjectDatabase.projectDao.getByRecordGuid(projectGuid);
        try {
            ApiClient.Page<Workfolder> page = ApiClient.get("projects/" + projectGuid + "/workfolders?since=" + project.workfoldersUpdatedAt, Workfolder.class);
            for (Workfolder workfolder : page.data) {
                workfolder.projectRecordGuid = projectGuid;
                workfolder.projectRmtDbName = project.rmtDbName;
                // a changed folder replaces the stored one
                ProjectDatabase.workfolderDao.database.delete("workfolders", "project_record_guid = ? AND record_guid = ?", new String[]{projectGuid, workfolder.recordGuid});
            }
            int count = ProjectDatabase.workfolderDao.insertAll(page.data);
            // Reached only after the insert, so a failed run asks again from the old timestamp.
            ProjectDatabase.projectDao.updateWorkfoldersUpdatedAt(projectGuid, page.timestamp);
            return count;
        } catch (Exception e) {
            Log.w("WorkfoldersUpdate", e);
            // Every failure, including a network error, is logged and reported as no change.
            return 0;
        }
    }
}
