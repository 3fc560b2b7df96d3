/*
 * Base for the work folder screens: four list panes, one shown at a time. Opening a pane and going
 * back swap container visibility and keep session.activeFragment and selectedWorkfolder in step.
 * The selected project is read from the session in onCreate, and sync events reload only the pane
 * in view. The load and refresh hooks do nothing until a screen overrides them.
 */
package nl.melsano.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.Collections;

import butterknife.BindView;
import nl.melsano.PrinceApplication;
import nl.melsano.api.requests.WorkfolderAttachmentsRequest;
import nl.melsano.api.requests.WorkfolderFindingsRequest;
import nl.melsano.database.ProjectDatabase;
import nl.melsano.models.FragmentType;
import nl.melsano.models.QuestionAttachmentRequest;
import nl.melsano.models.events.QueueCompletedEvent;
import nl.melsano.models.events.RecordSelection;
import nl.melsano.models.events.WorkfolderSuccessEvent;
import nl.melsano.models.workfolder.Project;
import nl.melsano.models.workfolder.WorkItem;
import nl.melsano.models.workfolder.Workfolder;
import nl.melsano.models.workfolder.WorkfolderFinding;
import nl.melsano.princeattachments.R;
import nl.melsano.ui.adapters.AttachmentsAdapter;
import nl.melsano.ui.adapters.FindingsAdapter;
import nl.melsano.ui.adapters.ItemsAdapter;
import nl.melsano.ui.adapters.WorkfoldersAdapter;

/**
 * The four panes of a work folder screen (folders, items, attachments, findings). Lists are loaded
 * by a loader that answers each "requestService" on a background thread; the subclass receives
 * the answers in onLoadFinished.
 */
public abstract class WorkfoldersBaseFragment extends Fragment implements LoaderManager.LoaderCallbacks<QuestionAttachmentRequest> {

    View rootView;
    View workfoldersContainer, itemsContainer, attachmentsContainer, findingsContainer;

    /**
     * ButterKnife fills these only once the inflated view is bound; before that they are null.
     */
    @BindView(R.id.workfolder_recycler_view) RecyclerView mWorkfoldersRecyclerView;
    @BindView(R.id.workfolder_items_recycler_view) RecyclerView mWorkfolderItemsRecyclerView;
    @BindView(R.id.attachments_recycler_view) RecyclerView mAttachmentsRecyclerView;
    @BindView(R.id.findings_recycler_view) RecyclerView mFindingsRecyclerView;
    @BindView(R.id.floatingActionAddAttachment) View floatingActionAddAttachment;
    @BindView(R.id.btnBackForFindings) View btnBackForFindings;

    SwipeRefreshLayout workfoldersRefresh, itemsRefresh, attachmentsRefresh, findingsRefresh;
    WorkfoldersAdapter workfoldersAdapter;
    ItemsAdapter itemsAdapter;
    AttachmentsAdapter attachmentsAdapter;
    FindingsAdapter findingsAdapter;
    LinearLayoutManager workfoldersLayoutManager, itemsLayoutManager, attachmentsLayoutManager, findingsLayoutManager;
    FrameLayout workfolderNumberFrame, leftNumberFrame;
    TextView mWorkfolderNumberText, leftNumberText;
    Button workfoldersUpdateButton, itemsUpdateButton;
    Animation itemsSlideIn, workfoldersSlideOut;

    // The session's selected project
    String rmtDbName, projectGuid;
    /**
     * Set when a folder pane opens and reset to 0 by back navigation, so 0 means no folder is
     * selected.
     */
    int selectedIsoIdt;
    /**
     * The guid of the folder whose findings or attachments pane was opened last.
     */
    String selectedWorkfolderGuid, selectedItemGuid;
    Workfolder pendingWorkfolder;
    int leftNumber;
    boolean reconfiguring;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The selected project must be stored before this fragment is created; ScanResultActivity
        // does so before adding it.
        Project project = PrinceApplication.getInstance().getSession().selectedProject;
        rmtDbName = project.rmtDbName;
        projectGuid = project.recordGuid;
        itemsSlideIn = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in);
        workfoldersSlideOut = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The fragment is registered only while started, so events posted between onStop and
        // onStart are not delivered. The handlers run on the main thread and may touch views.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Each screen inflates its own layout here.
     */
    abstract View createView(LayoutInflater inflater, ViewGroup container);

    // The sync changed folders, items, or sent an attachment: the pane shown is reloaded quietly.

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(QueueCompletedEvent event) {
        // Hidden panes are skipped; the findings and attachments panes refresh when they are
        // opened.
        if (workfoldersContainer.getVisibility() == View.VISIBLE) refreshWorkfoldersQuietly();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RecordSelection event) {
        // Items reload through refreshItemsQuietly, with no hard refresh and no progress
        // indicator.
        if (itemsContainer.getVisibility() == View.VISIBLE) refreshItemsQuietly();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(WorkfolderSuccessEvent event) {
        if (attachmentsContainer.getVisibility() == View.VISIBLE) refreshAttachmentsQuietly();
    }

    // Pull to refresh

    void reloadWorkfolders() {
        // Pull-to-refresh takes the same quiet path as the sync events.
        refreshWorkfoldersQuietly();
    }

    void reloadItems() {
        refreshItemsQuietly();
    }

    void reloadAttachments() {
        refreshAttachmentsQuietly();
    }

    void reloadFindings() {
        refreshFindingsQuietly();
    }

    void refreshItemsQuietly() {
        // false, false means not a hard refresh and no progress indicator.
        loadItems(false, false);
    }

    // Overridden by the screens

    void refreshWorkfolders() {
    }

    /**
     * Empty in the base class, so a screen that does not override a hook ignores the call, and an
     * event then changes nothing.
     */
    void refreshWorkfoldersQuietly() {
    }

    void refreshAttachments() {
    }

    void refreshAttachmentsQuietly() {
    }

    void refreshFindings() {
    }

    void refreshFindingsQuietly() {
    }

    /**
     * isHardRefresh and showProgress are passed on as flags for the overriding screen.
     */
    void loadWorkfolders(boolean isHardRefresh, boolean showProgress) {
    }

    void loadItems(boolean isHardRefresh, boolean showProgress) {
    }

    void loadAttachments(boolean showProgress) {
    }

    void loadFindings(boolean showProgress) {
    }

    void notifyWorkfoldersChanged() {
    }

    /**
     * Called by WorkfoldersAdapter after it highlights the tapped row.
     */
    public void onWorkfolderSelected(Workfolder workfolder) {
    }

    /**
     * Called by ItemsAdapter only for items with children, with the session's selected folder.
     */
    public void onWorkItemSelected(WorkItem workItem, Workfolder workfolder) {
    }

    /**
     * Opens the findings (findings true) or the attachments of a work folder in place of the folders.
     */
    public void onWorkfolderPaneSelected(Workfolder workfolder, boolean findings) {
        // Kept before the refresh below runs, so an overriding refresh can read which folder was
        // chosen.
        selectedWorkfolderGuid = workfolder.recordGuid;
        selectedIsoIdt = workfolder.isoIdt;
        // activeFragment is left unchanged, so back from either pane takes the general branch to
        // the folders.
        workfoldersContainer.setVisibility(View.GONE);
        if (findings) {
            findingsContainer.setVisibility(View.VISIBLE);
            refreshFindings();
        } else {
            attachmentsContainer.setVisibility(View.VISIBLE);
            refreshAttachments();
        }
    }

    /**
     * Opens the attachments of a finding in place of the findings.
     */
    public void onFindingSelected(WorkfolderFinding finding) {
        // The finding is kept in the session, and the screen marker makes the next back return to
        // the findings instead of the folders.
        PrinceApplication.getInstance().getSession().selectedWorkfolderFinding = finding;
        PrinceApplication.getInstance().getSession().activeFragment = FragmentType.Screen.WORKFOLDER_ATTACHMENTS_FOR_FINDINGS;
        findingsContainer.setVisibility(View.GONE);
        attachmentsContainer.setVisibility(View.VISIBLE);
        refreshAttachments();
    }

    /**
     * One pane back: from a finding's attachments to the findings, from any other pane to the
     * work folders, which closes the selected folder.
     */
    void handleBackNavigation() {
        PrinceApplication.Session session = PrinceApplication.getInstance().getSession();
        // Trace: folders, then findings, then a finding's attachments. The first back lands here,
        // shows the findings and resets the marker, so the second back takes the branch below to
        // the folders.
        if (session.activeFragment == FragmentType.Screen.WORKFOLDER_ATTACHMENTS_FOR_FINDINGS) {
            session.activeFragment = FragmentType.Screen.WORKFOLDERS;
            attachmentsContainer.setVisibility(View.GONE);
            findingsContainer.setVisibility(View.VISIBLE);
            return;
        }
        session.activeFragment = FragmentType.Screen.WORKFOLDERS;
        // Clearing the selected folder and iso number means the next pane opened must set them
        // again.
        session.selectedWorkfolder = null;
        selectedIsoIdt = 0;
        itemsContainer.setVisibility(View.GONE);
        attachmentsContainer.setVisibility(View.GONE);
        findingsContainer.setVisibility(View.GONE);
        workfolderNumberFrame.setVisibility(View.GONE);
        workfoldersContainer.setVisibility(View.VISIBLE);
    }

    // Loader

    @Override
    public Loader<QuestionAttachmentRequest> onCreateLoader(int id, Bundle args) {
        // The loader id is ignored; the args Bundle alone decides what is fetched.
        return new RequestLoader(getActivity(), args);
    }

    /**
     * No loader result is held in this class, so a reset has nothing to release.
     */
    @Override
    public void onLoaderReset(Loader<QuestionAttachmentRequest> loader) {
    }

    /**
     * Folders and items come from the local database, attachments and findings from the server.
     */
    static final class RequestLoader extends AsyncTaskLoader<QuestionAttachmentRequest> {
        /**
         * Holds the request Bundle: requestService plus the param keys each service reads.
         */
        private final Bundle args;

        RequestLoader(Context context, Bundle args) {
            super(context);
            this.args = args;
        }

        @Override
        protected void onStartLoading() {
            // An AsyncTaskLoader does not load on its own. Forcing it here runs loadInBackground
            // on every start, and no cached result is reused.
            forceLoad();
        }

        @Override
        public QuestionAttachmentRequest loadInBackground() {
            // Used by the two database cases. A service name that matches no case returns this
            // with data and error both null.
            QuestionAttachmentRequest result = new QuestionAttachmentRequest();
            switch (args.getString("requestService")) {
                case "getWorkfolders":
                    // Work folders of the project that match paramQueryString, with an empty
                    // filter list.
                    result.data = ProjectDatabase.workfolderDao.searchWorkfolders(args.getString("paramProjectRecordGuid"), args.getString("paramQueryString"), new ArrayList<>());
                    break;
                case "getWorkfolderItems":
                    // Items of one folder by iso number, with paramFilter wrapped as a one-element
                    // filter list.
                    result.data = ProjectDatabase.workfolderItemDao.searchItems(args.getString("paramProjectRecordGuid"), args.getInt("paramIsoIdt"), args.getString("paramQueryString"), Collections.singletonList(args.getString("paramFilter")));
                    break;
                case "getWorkfolderAttachments":
                    // The request's own answer is returned, so any error it sets reaches the
                    // loader callback unchanged.
                    return new WorkfolderAttachmentsRequest().execute(args);
                case "getWorkfolderFindings":
                    return new WorkfolderFindingsRequest().execute(args);
            }
            return result;
        }
    }
}
