/*
 * Syncs one project's items using the project's items timestamp. Fetched items are sorted into new
 * and known by record GUID; known ones are updated one by one and new ones are saved together.
 * Only then is the timestamp advanced. The changes noted in the ChangeLogger are taken for the
 * result.
 */
package nl.melsano.api.requests;

import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import nl.melsano.api.ApiClient;
import nl.melsano.database.ProjectDatabase;
import nl.melsano.models.workfolder.Project;
import nl.melsano.models.workfolder.WorkItem;

/**
 * Fetches the items of a project changed since its stored timestamp: new ones are inserted, known
 * ones updated.
 */
public final class WorkfolderItemsUpdateRequest {

    /**
     * Returns "count", the items changed, and "updatedWorkfolders", the count per work folder
     * (iso_idt) as the ChangeLogger recorded them. count is 0 when the request failed.
     */
    public Bundle execute(String projectGuid) {
        Bundle result = new Bundle();
        // This read is outside the try, so an exception from it reaches the caller.
        Project project = ProjectDatabase.projectDao.getByRecordGuid(projectGuid);
        try {
            ApiClient.Page<WorkItem> page = ApiClient.get("projects/" + projectGuid + "/items?since=" + project.itemsUpdatedAt, WorkItem.class);
            List<WorkItem> newItems = new ArrayList<>();
            for (WorkItem item : page.data) {
                // Each item is linked to the project before it is looked up or stored.
                item.projectRecordGuid = projectGuid;
                item.projectRmtDbName = project.rmtDbName;
                if (ProjectDatabase.workfolderItemDao.fetchByRecordGuid(item.recordGuid) == null) {
                    newItems.add(item);
                } else if (ProjectDatabase.workfolderItemDao.updateItem(item)) {
                    ProjectDatabase.ChangeLogger.logChange(projectGuid, item.isoIdt, "update");
                }
            }
            ProjectDatabase.workfolderItemDao.saveItems(newItems, "insert");
            // Advanced only after all items are stored; a failure keeps the old value, so the same
            // range is fetched again.
            ProjectDatabase.projectDao.updateItemsUpdatedAt(projectGuid, page.timestamp);
            result.putInt("count", page.data.size());
        } catch (Exception e) {
            Log.w("WorkfolderItemsUpdate", e);
        }
        // This runs even after a failure, so changes logged before it are still reported.
        result.putSerializable("updatedWorkfolders", ProjectDatabase.ChangeLogger.takeChanges(projectGuid));
        return result;
    }
}
