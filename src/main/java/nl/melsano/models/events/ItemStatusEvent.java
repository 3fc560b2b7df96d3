/*
 * Carries a project's record guid and its new update status; afterPost writes that status to the
 * projects table through projectDao.
 */
package nl.melsano.models.events;

import nl.melsano.database.ProjectDatabase;

/**
 * The update status of one project.
 */
public final class ItemStatusEvent {
    public String recordGuid;
    public String status;

    /**
     * Records the status on the project once the event has been delivered.
     */
    public void afterPost() {
        ProjectDatabase.projectDao.updateStatus(recordGuid, status);
    }
}
