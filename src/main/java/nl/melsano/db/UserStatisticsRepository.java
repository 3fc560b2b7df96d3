/*
 * Names the nine columns of the user statistics table, where each row ties a user to a project.
 */
package nl.melsano.db;

public interface UserStatisticsRepository {
    String[] columns = {
            "id",
            "username",
            "project_rmt_db_name",
            "project_record_guid",
            "project_record_num",
            "project_date",
            "status",
            "created_at",
            "updated_at"};
}
