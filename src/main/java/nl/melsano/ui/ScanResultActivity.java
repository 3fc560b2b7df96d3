/*
 * Opens a scanned project's work folders. It loads the project by the guid extra, activates it if
 * needed, and stores it as the session's selected project. On a fresh start it adds the scan
 * result fragment with the intent's extras as its arguments. While started, it listens for
 * StartStopEvent to show or hide the progress view.
 */
package nl.melsano.ui;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import nl.melsano.PrinceApplication;
import nl.melsano.database.ProjectDatabase;
import nl.melsano.models.FragmentType;
import nl.melsano.models.events.StartStopEvent;
import nl.melsano.models.workfolder.Project;
import nl.melsano.princeattachments.R;
import nl.melsano.ui.fragment.WorkfoldersScanResultFragment;

/**
 * Hosts the scan result screen. The intent carries the project's "projectRecordGuid" and the
 * fragment's arguments ("scanCodeResult", "moreThanOneResult").
 */
public class ScanResultActivity extends AppCompatActivity {

    private View progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_result);
        progress = findViewById(R.id.progress);

        // The sync only updates activated projects
        String projectGuid = getIntent().getStringExtra("projectRecordGuid");
        // A project must exist for this guid. The flag is set on the loaded copy too, so the
        // session sees the project as activated without a reload.
        Project project = ProjectDatabase.projectDao.getByRecordGuid(projectGuid);
        if (!project.isActivated) {
            ProjectDatabase.projectDao.activate(projectGuid);
            project.isActivated = true;
        }
        PrinceApplication.getInstance().getSession().selectedProject = project;

        // On recreation the fragment manager restores the fragment, so adding it again would stack
        // a second copy.
        if (savedInstanceState == null) {
            // a new scan starts on the work folders
            PrinceApplication.getInstance().getSession().activeFragment = FragmentType.Screen.WORKFOLDERS;
            PrinceApplication.getInstance().getSession().selectedWorkfolder = null;
            Fragment fragment = new WorkfoldersScanResultFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Sticky, so the last posted mode arrives on registration and a restarted screen shows the
     * current state.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(StartStopEvent event) {
        progress.setVisibility(event.mode == StartStopEvent.Mode.START ? View.VISIBLE : View.GONE);
    }
}
