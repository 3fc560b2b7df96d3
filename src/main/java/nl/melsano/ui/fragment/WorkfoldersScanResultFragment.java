/*
 * Narrows the shared work-folder screen down to the results of a scan. onCreate parses the scanned
 * code or codes into ActionCommand objects and fills in each item code and folder number from the
 * local database. createView builds the layout and attaches the adapters that onCreate made.
 * Loaders with ids 0, 1, 3 and 4 fetch work folders, items, attachments and findings.
 * onLoadFinished keeps only the entries that match a scan result, and opens the items pane by
 * itself when the scan names items that all lie in one folder. The back handlers and the filters
 * read the scan fields that onCreate sets, and they read and write the session's active fragment
 * and selected work folder.
 */
package nl.melsano.ui.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.DividerItemDecoration;

import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nl.melsano.PrinceApplication;
import nl.melsano.princeattachments.R;
import nl.melsano.ui.adapters.AttachmentsAdapter;
import nl.melsano.ui.adapters.FindingsAdapter;
import nl.melsano.ui.adapters.ItemsAdapter;
import nl.melsano.ui.adapters.WorkfoldersAdapter;
import nl.melsano.database.ProjectDatabase;
import nl.melsano.jobs.ApiUpdateJob;
import nl.melsano.models.ActionCommand;
import nl.melsano.models.FragmentType;
import nl.melsano.models.QuestionAttachmentRequest;
import nl.melsano.models.workfolder.Project;
import nl.melsano.models.workfolder.WorkItem;
import nl.melsano.models.workfolder.Workfolder;
import nl.melsano.util.UiUtils;

/**
 * Shows only the work folders and items that match the scanned codes passed in the arguments under
 * "scanCodeResult". "moreThanOneResult" says whether that string holds several codes joined by
 * "::". Search, filter and drawer controls are hidden, so list content comes solely from the scan.
 */
public class WorkfoldersScanResultFragment extends WorkfoldersBaseFragment {

    /**
     * The parsed scan code, used when multipleResults is false. After onCreate, its item code and
     * isoNumber may have been filled in from the database lookups, which match it against folders
     * and items.
     */
    private ActionCommand singleScanResult;
    /**
     * Holds one parsed command for each "::"-separated code when multipleResults is true. A code
     * whose item or folder lookup fails is left out, so this list can be shorter than the scan or
     * even empty.
     */
    private List<ActionCommand> scanResults;
    /**
     * Chooses which of the two fields above every filter and back handler reads. It is taken from
     * the "moreThanOneResult" argument.
     */
    private boolean multipleResults;
    /**
     * Makes sure the percentage switches are set from the scan only once, on the first items load,
     * so later item reloads do not set them again. It is set before the row count is checked, so a
     * first load with no items means the switches are never applied.
     */
    private boolean highlightShown = false;

    private static final String TAG = WorkfoldersScanResultFragment.class.getSimpleName();

    // --------------------------------------------------------------------------------------------------------------
    // LIFE CYCLE
    // --------------------------------------------------------------------------------------------------------------

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Decides whether the toast below is shown. It ends false when any lookup of an item or of
        // its work folder fails. Missing arguments count as success.
        boolean lookupsSucceeded = false;

        if (getArguments() != null) {
            String scanCodeResult = getArguments().getString("scanCodeResult");
            // getBoolean gives false when the key is absent, so a bundle without it is treated as
            // holding a single code.
            multipleResults = getArguments().getBoolean("moreThanOneResult");
            // A null string cannot be split, so getActivity() is finished and nothing else is set up.
            if (multipleResults) {
                if (scanCodeResult == null) {
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                    return;
                }
                scanResults = new ArrayList<>();
                // For example, "a::b::c" gives three codes, and each is parsed on its own below. A
                // trailing "::" adds no empty code, because split drops trailing empty strings.
                String[] codes = scanCodeResult.split("::");
                // Starts true and is cleared by any failed lookup. One failure is enough to show
                // the toast, while the other codes are still kept.
                lookupsSucceeded = true;
                for (String code : codes) {
                    ActionCommand actionCommand = new ActionCommand(code);
                    // Only codes whose subItemNumber is not -1 are looked up. The rest are added
                    // exactly as ActionCommand parsed them.
                    if (actionCommand.subItemNumber != -1) {
                        // The item found by its sub-item number supplies the item code. The item's
                        // work folder, found by record guid, supplies isoNumber, which the folder
                        // filters compare with isoIdt.
                        WorkItem item = ProjectDatabase.workfolderItemDao.findBySubItemNumber(actionCommand.subItemNumber);
                        if (item != null) {
                            actionCommand.setItemCode(item.itemCde);
                            Workfolder workfolder = ProjectDatabase.workfolderDao.findByRecordGuid(item.workfolderRecordGuid);
                            if (workfolder != null) {
                                actionCommand.isoNumber = workfolder.isoIdt;
                            } else {
                                lookupsSucceeded = false;
                                // continue skips the add, so a code whose folder cannot be found
                                // is dropped from scanResults.
                                continue;
                            }
                        } else {
                            lookupsSucceeded = false;
                            continue;
                        }
                    }
                    scanResults.add(actionCommand);
                }
            } else {
                // Does the same lookup for one code, except that a failed lookup still keeps
                // singleScanResult with whatever fields parsing gave it. The filters then compare
                // those fields.
                singleScanResult = new ActionCommand(scanCodeResult);
                if (singleScanResult.subItemNumber != -1) {
                    WorkItem item = ProjectDatabase.workfolderItemDao.findBySubItemNumber(singleScanResult.subItemNumber);
                    if (item != null) {
                        singleScanResult.setItemCode(item.itemCde);
                        Workfolder workfolder = ProjectDatabase.workfolderDao.findByRecordGuid(item.workfolderRecordGuid);
                        if (workfolder != null) {
                            singleScanResult.isoNumber = workfolder.isoIdt;
                            lookupsSucceeded = true;
                        } else {
                            lookupsSucceeded = false;
                        }
                    } else {
                        lookupsSucceeded = false;
                    }
                } else {
                    lookupsSucceeded = true;
                }
            }
        } else {
            // Without arguments, both scan fields stay unset and no toast is shown.
            lookupsSucceeded = true;
        }

        if (!lookupsSucceeded) {
            Toast.makeText(getActivity(), "Data synchronization is not done yet. Please, try again later or get the items manually by selecting concerning work folder.", Toast.LENGTH_LONG).show();
        }
        // The four adapters are created here, before any view exists. Because createView only
        // attaches them, a configuration change rebuilds the view while the adapters keep their
        // rows and selectedPosition.
        workfoldersAdapter = new WorkfoldersAdapter(getActivity(), this, rmtDbName, projectGuid);
        itemsAdapter = new ItemsAdapter(getActivity(), this, rmtDbName, projectGuid);
        attachmentsAdapter = new AttachmentsAdapter(getActivity(), this, rmtDbName, projectGuid);
        findingsAdapter = new FindingsAdapter(getActivity(), this);
    }

    /**
     * A rootView left from an earlier pass is detached from its old parent first. When it has no
     * parent, the NullPointerException that results is caught and ignored. createView then builds
     * a fresh view.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (rootView != null) {
            try {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            } catch (NullPointerException e) {

            }
        }

        Log.d(TAG, "onCreateView");
        return createView(inflater, container);
    }

    /**
     * Binds each swipe container's pull gesture to its reload method. It then starts the first
     * work-folder load with the spinner already showing; onLoadFinished stops the spinner.
     */
    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        workfoldersRefresh = rootView.findViewById(R.id.workfolder_recycler_swipe_container);
        workfoldersRefresh.setOnRefreshListener(this::reloadWorkfolders);
        findingsRefresh = rootView.findViewById(R.id.workfolder_findings_recycler_swipe_container);
        findingsRefresh.setOnRefreshListener(this::reloadFindings);
        itemsRefresh = rootView.findViewById(R.id.workfolder_items_recycler_swipe_container);
        itemsRefresh.setOnRefreshListener(this::reloadItems);
        attachmentsRefresh = rootView.findViewById(R.id.workfolder_attachments_recycler_swipe_container);
        attachmentsRefresh.setOnRefreshListener(this::reloadAttachments);

        workfoldersRefresh.setRefreshing(true);
        refreshWorkfolders();

        Log.d(TAG, "onViewCreated");

    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    // --------------------------------------------------------------------------------------------------------------
    // CONFIGURATION CHANGES
    // --------------------------------------------------------------------------------------------------------------

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        Log.d(TAG, "onConfigurationChanged");
        // Stays true while the view is rebuilt, so notifyWorkfoldersChanged, which createView
        // calls, skips its adapter notification. It is cleared at the end of this method.
        reconfiguring = true;

        // The view, when non-null, is emptied and given the freshly created view. Each step logs and
        // continues on failure, so the rest of the restoring still runs.
        ViewGroup container = (ViewGroup) this.getView();
        // The current view, when it is non-null, is emptied and then given the newly built view.
        // Each step logs its failure and carries on, so the rest of the restoring still runs.
        if (container != null) {
            try {
                container.removeAllViewsInLayout();
            } catch (IllegalStateException | NullPointerException e) {
                Log.e(TAG, "IllegalStateException from onConfigurationChanged");
            }
        }

        LayoutInflater inflater = LayoutInflater.from(getActivity());

        if (container != null) {
            try {
                container.addView(createView(inflater, container));
            } catch (NullPointerException e) {
                Log.e(TAG, "NullPointerException from onConfigurationChanged");
            }
        }

        // Selections live in the adapters, which outlive the rebuilt view, so their positions are
        // scrolled back into sight. Only non-negative positions are scrolled to.
        if (workfoldersAdapter.selectedPosition >= 0) {
            workfoldersLayoutManager.scrollToPosition(workfoldersAdapter.selectedPosition);
        }
        if (itemsAdapter.selectedPosition >= 0) {
            itemsLayoutManager.scrollToPosition(itemsAdapter.selectedPosition);
        }

        // Layouts that contain phone_vertical_screen or tab_vertical_screen show one pane at a
        // time, chosen from the session's active fragment, which onWorkfolderSelected sets to
        // WORKFOLDER_ITEMS. The tab_horizontal_screen layout shows both panes.
        if (rootView.findViewById(R.id.phone_vertical_screen) != null || rootView.findViewById(R.id.tab_vertical_screen) != null) {
            if (PrinceApplication.getInstance().getSession().activeFragment.equals(FragmentType.Screen.WORKFOLDERS)) {
                workfoldersContainer.setVisibility(View.VISIBLE);
                itemsContainer.setVisibility(View.GONE);
            } else {
                workfoldersContainer.setVisibility(View.GONE);
                itemsContainer.setVisibility(View.VISIBLE);
            }
        }

        if (rootView.findViewById(R.id.tab_horizontal_screen) != null) {
            workfoldersContainer.setVisibility(View.VISIBLE);
            itemsContainer.setVisibility(View.VISIBLE);
        }

        // txtHours is shown only in landscape, the same rule createView applies from the
        // activity's current configuration.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (rootView.findViewById(R.id.txtHours) != null) {
                rootView.findViewById(R.id.txtHours).setVisibility(View.VISIBLE);
            }
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (rootView.findViewById(R.id.txtHours) != null) {
                rootView.findViewById(R.id.txtHours).setVisibility(View.GONE);
            }
        }

        if (rootView.findViewById(R.id.frameLytWorkfolderLeft) != null) {
            leftNumberText.setText(String.valueOf(leftNumber));
            leftNumberFrame.setVisibility(View.VISIBLE);
        }

        // The folder-number badge is filled only when selectedIsoIdt is non-zero. The left-number
        // badge above is filled whenever its frame exists.
        if (selectedIsoIdt != 0 && rootView.findViewById(R.id.frameLytWorkfolder) != null) {
            mWorkfolderNumberText.setText(String.valueOf(selectedIsoIdt));
            workfolderNumberFrame.setVisibility(View.VISIBLE);
        }

        // The refresh containers belong to the new view, so their fields and listeners are bound
        // again. Without this, pulls on the rebuilt lists would reach no listener.
        workfoldersRefresh = rootView.findViewById(R.id.workfolder_recycler_swipe_container);
        workfoldersRefresh.setOnRefreshListener(this::reloadWorkfolders);
        findingsRefresh = rootView.findViewById(R.id.workfolder_findings_recycler_swipe_container);
        findingsRefresh.setOnRefreshListener(this::reloadFindings);
        itemsRefresh = rootView.findViewById(R.id.workfolder_items_recycler_swipe_container);
        itemsRefresh.setOnRefreshListener(this::reloadItems);
        attachmentsRefresh = rootView.findViewById(R.id.workfolder_attachments_recycler_swipe_container);
        attachmentsRefresh.setOnRefreshListener(this::reloadAttachments);

        reconfiguring = false;
    }

    // --------------------------------------------------------------------------------------------------------------
    // OVERRIDDEN DELEGATES
    // --------------------------------------------------------------------------------------------------------------

    // Overwritten methods

    @Override
    void reloadWorkfolders() {
        // This is the swipe-refresh path for folders. Instead of a loader, it queries the local
        // database at once and then keeps the same scan matches as onLoadFinished case 0.
        super.reloadWorkfolders();
        List<String> codes = new ArrayList<>();
        String filter = "";
        if (!TextUtils.isEmpty(filter)) {
            try {
                codes = Arrays.asList(filter.split("\\s*,\\s*"));
            } catch (Exception e) {
            }
        }

        List<Workfolder> workfolders = ProjectDatabase.workfolderDao.searchWorkfolders(projectGuid, "", codes);
        List<Workfolder> filteredWorkfolders = new ArrayList<>();
        // In multiple mode, a folder is added once even when several scan results share its
        // isoIdt, because containsWorkfolder compares by isoIdt. For example, scan isoNumbers 7, 7
        // and 9 give folders 7 and 9.
        for (Workfolder workfolder : workfolders) {
            if (multipleResults) {
                for (ActionCommand scanComm : scanResults) {
                    if (workfolder.isoIdt == scanComm.isoNumber && !containsWorkfolder(workfolder, filteredWorkfolders)) {
                        filteredWorkfolders.add(workfolder);
                    }
                }
            } else {
                // break stops at the first folder whose isoIdt equals the scanned number, so at
                // most one folder is listed.
                if (workfolder.isoIdt == singleScanResult.isoNumber) {
                    filteredWorkfolders.add(workfolder);
                    break;
                }
            }
        }

        // The first row is marked selected, even when the filtered list is empty.
        workfoldersAdapter.selectedPosition = 0;
        workfoldersAdapter.setItems(filteredWorkfolders);
    }

    /**
     * Opens the items pane for the given folder. A null folder only shows a toast. A folder
     * without a recordGuid stops after that guid is stored. Otherwise the session, the panes and
     * the badges are updated, and the items load through loader 1.
     */
    @Override
    final public void onWorkfolderSelected(Workfolder workfolder) {
        super.onWorkfolderSelected(workfolder);
        if (workfolder == null) {
            Toast.makeText(getActivity(), "Related work folder is not found. Please, try again later or refresh manually", Toast.LENGTH_LONG).show();
            return;
        }
        this.selectedWorkfolderGuid = workfolder.recordGuid;
        // A null or empty recordGuid ends here, with selectedWorkfolderGuid already overwritten,
        // before the session or any pane changes.
        if (selectedWorkfolderGuid == null || selectedWorkfolderGuid.isEmpty()) {
            return;
        }
        int isoIdt = workfolder.isoIdt;

        // onConfigurationChanged reads activeFragment to decide which single pane to show after a
        // rotation.
        PrinceApplication.getInstance().getSession().selectedWorkfolder = workfolder;
        PrinceApplication.getInstance().getSession().activeFragment = FragmentType.Screen.WORKFOLDER_ITEMS;

        List<String> codes = new ArrayList<>();
        codes.add("");
        itemsAdapter.setFilterCodes(codes);

        UiUtils.postRefresh();
        // Must be set before loadItems, which sends it as paramIsoIdt for loader 1.
        selectedIsoIdt = isoIdt;

        // In single-pane layouts, the items pane slides in and the folder pane slides out, and
        // then the folder pane is hidden.
        if (rootView.findViewById(R.id.phone_vertical_screen) != null || rootView.findViewById(R.id.tab_vertical_screen) != null) {
            itemsContainer.setVisibility(View.VISIBLE);
            itemsContainer.startAnimation(itemsSlideIn);
            workfoldersContainer.startAnimation(workfoldersSlideOut);
            workfoldersContainer.setVisibility(View.GONE);
        }

        if (rootView.findViewById(R.id.tab_horizontal_screen) != null) {
            workfoldersContainer.setVisibility(View.VISIBLE);
            itemsContainer.setVisibility(View.VISIBLE);
        }
        floatingActionAddAttachment.setVisibility(View.GONE);
        if (rootView.findViewById(R.id.frameLytWorkfolder) != null) {
            mWorkfolderNumberText.setText(String.valueOf(this.selectedIsoIdt));
            workfolderNumberFrame.setVisibility(View.VISIBLE);
        }
        attachmentsContainer.setVisibility(View.GONE);
        findingsContainer.setVisibility(View.GONE);

        // Binds the items back button to goBackFromItems. This replaces the onItemsBack listener
        // set in createView, or the openWorkfolder one set in onWorkItemSelected. Both back
        // handlers apply the same rule.
        if (itemsContainer.findViewById(R.id.btnWorkfolderItemsBack) != null) {
            itemsContainer.findViewById(R.id.btnWorkfolderItemsBack).setOnClickListener(this::goBackFromItems);
        }
        Log.d(TAG, "refreshWorkfolderItems 1");
        // Loads with a progress indicator but no hard refresh. The result arrives in
        // onLoadFinished case 1, which filters the items by scanned item code.
        loadItems(false, true);
    }

    /**
     * A scan that named only a work folder (empty itemCode) goes back within this screen. A scan
     * that named items led straight to them, so back clears the session selection and finishes
     * getActivity(). With several results, one empty itemCode is enough to stay. Same rule as onItemsBack.
     */
    private void goBackFromItems(View view) {
        if (multipleResults) {
            // Becomes true when any scan result has an empty item code. equals is called on
            // itemCode, so itemCode must be non-null for every result.
            boolean directlyBlank = false;
            for (ActionCommand scanResult : scanResults) {
                if (scanResult.itemCode.equals("")) directlyBlank = true;
            }
            if (directlyBlank) {
                handleBackNavigation();
            } else {
                // finish needs an attached activity. When the fragment is detached, only a log
                // line is written and nothing changes.
                if (getActivity() != null) {
                    // The session is reset to the folder list with no selected folder before the
                    // activity finishes.
                    PrinceApplication.getInstance().getSession().activeFragment = FragmentType.Screen.WORKFOLDERS;
                    PrinceApplication.getInstance().getSession().selectedWorkfolder = null;
                    getActivity().finish();
                } else {
                    Log.d("::ff", "showWorkfolderItem: couldn't go back");
                }
            }
        } else {
            if (singleScanResult.itemCode.equals("")) {
                handleBackNavigation();
            } else {
                if (getActivity() != null) {
                    PrinceApplication.getInstance().getSession().activeFragment = FragmentType.Screen.WORKFOLDERS;
                    PrinceApplication.getInstance().getSession().selectedWorkfolder = null;
                    getActivity().finish();
                } else {
                    Log.d("::ff", "showWorkfolderItem: couldn't go back");
                }
            }
        }
    }

    /**
     * Drills into a work item's children, loaded straight from the database rather than through a
     * loader. selectedItemGuid becomes the parent for fetchChildItems.
     */
    @Override
    final public void onWorkItemSelected(WorkItem workItem, Workfolder workfolder) {
        // Both guid fields are overwritten before the check below, so an item without a folder
        // guid still changes them and then returns.
        super.onWorkItemSelected(workItem, workfolder);
        this.selectedWorkfolderGuid = workItem.workfolderRecordGuid;
        this.selectedItemGuid = workItem.recordGuid;

        if (selectedWorkfolderGuid == null || selectedWorkfolderGuid.isEmpty()) {
            return;
        }

        // This local copy hides the field of the same name until it is copied into the field
        // below. The child query uses the local value.
        int selectedIsoIdt = workItem.isoIdt;

        PrinceApplication.getInstance().getSession().activeFragment = FragmentType.Screen.WORKFOLDER_ITEMS;

        List<String> codes = new ArrayList<>();
        codes.add("");
        itemsAdapter.setFilterCodes(codes);

        UiUtils.postRefresh();
        this.selectedIsoIdt = selectedIsoIdt;

        if (rootView.findViewById(R.id.phone_vertical_screen) != null || rootView.findViewById(R.id.tab_vertical_screen) != null) {
            itemsContainer.setVisibility(View.VISIBLE);
            itemsContainer.startAnimation(itemsSlideIn);
            workfoldersContainer.startAnimation(workfoldersSlideOut);
            workfoldersContainer.setVisibility(View.GONE);
        }
        if (rootView.findViewById(R.id.tab_horizontal_screen) != null) {
            workfoldersContainer.setVisibility(View.VISIBLE);
            itemsContainer.setVisibility(View.VISIBLE);
        }
        if (itemsContainer.findViewById(R.id.btnWorkfolderItemsBack) != null) {
            ImageButton workfolderItemsBack = itemsContainer.findViewById(R.id.btnWorkfolderItemsBack);
            workfolderItemsBack.setVisibility(View.VISIBLE);
            // Going back from the children reopens the folder captured here through
            // openWorkfolder. That reloads the folder's scan-filtered items by way of
            // onWorkfolderSelected, which also binds this button to goBackFromItems again.
            workfolderItemsBack.setOnClickListener((view) -> openWorkfolder(workfolder, workfolderItemsBack, view));
        }
        floatingActionAddAttachment.setVisibility(View.GONE);
        if (rootView.findViewById(R.id.frameLytWorkfolder) != null) {
            mWorkfolderNumberText.setText(String.valueOf(this.selectedIsoIdt));
            workfolderNumberFrame.setVisibility(View.VISIBLE);
        }
        attachmentsContainer.setVisibility(View.GONE);
        findingsContainer.setVisibility(View.GONE);
        // The children come straight from the database, so no loader runs and no scan-code
        // filtering is applied to them.
        itemsAdapter.clear();
        List<WorkItem> items = ProjectDatabase.workfolderItemDao.fetchChildItems(projectGuid, selectedItemGuid, selectedIsoIdt);
        itemsAdapter.setItems(items);
        itemsAdapter.notifyChanged();
        btnBackForFindings.setVisibility(View.VISIBLE);
    }

    /**
     * In the tab_horizontal_screen layout both panes stay visible, so once the folder is reopened,
     * the back button that led here is hidden.
     */
    private void openWorkfolder(Workfolder workfolder, ImageButton workfolderItemsBack, View view) {
        onWorkfolderSelected(workfolder);
        if (rootView.findViewById(R.id.tab_horizontal_screen) != null) {
            workfolderItemsBack.setVisibility(View.GONE);
        }
    }

    /**
     * Inflates and wires a fresh view, both on first creation and on every configuration change.
     * The four containers are assigned before the getActivity() check, so they exist even when null is
     * returned.
     */
    @Override
    final View createView(LayoutInflater inflater, ViewGroup container) {
        // attachToRoot is false, so the caller adds the view: onCreateView returns it, and
        // onConfigurationChanged adds it to the old container.
        rootView = inflater.inflate(R.layout.fragment_workfolder, container, false);
        // Fills this fragment's bound view fields from rootView. The recycler views used below are
        // not assigned in this file, so this call must come before them.
        ButterKnife.bind(this, rootView);

        workfoldersContainer = rootView.findViewById(R.id.workfolders_container);
        itemsContainer = rootView.findViewById(R.id.workfolder_items_container);
        attachmentsContainer = rootView.findViewById(R.id.attachments_container);
        findingsContainer = rootView.findViewById(R.id.findings_container);

        // Without getActivity(), the recycler views are left unconfigured and null is returned.
        if (getActivity() == null) return null;

        // --------------------------------------------------------------------------------------------------------------
        // WORKFOLDERS
        // --------------------------------------------------------------------------------------------------------------


        workfoldersLayoutManager = new LinearLayoutManager(mWorkfoldersRecyclerView.getContext());
        // Vertical list with dividers, nested scrolling turned off and a fixed size. The adapter
        // kept from onCreate is attached again on every rebuild.
        workfoldersLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mWorkfoldersRecyclerView.setLayoutManager(workfoldersLayoutManager);
        mWorkfoldersRecyclerView.setNestedScrollingEnabled(false);
        mWorkfoldersRecyclerView.setHasFixedSize(true);
        mWorkfoldersRecyclerView.addItemDecoration(new DividerItemDecoration(mWorkfoldersRecyclerView.getContext(), DividerItemDecoration.VERTICAL));
        mWorkfoldersRecyclerView.setAdapter(workfoldersAdapter);

        if (rootView.findViewById(R.id.btnWorkfoldersBack) != null) {
            rootView.findViewById(R.id.btnWorkfoldersBack).setOnClickListener(this::navigateUp);
        }

        // During a configuration change, reconfiguring is true, so this notification is skipped.
        notifyWorkfoldersChanged();

        // Picks txtHours visibility from the activity's current orientation, since no
        // Configuration object is passed in on first creation.
        if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (rootView.findViewById(R.id.txtHours) != null) {
                rootView.findViewById(R.id.txtHours).setVisibility(View.VISIBLE);
            }
        } else {
            if (rootView.findViewById(R.id.txtHours) != null) {
                rootView.findViewById(R.id.txtHours).setVisibility(View.GONE);
            }
        }

        // --------------------------------------------------------------------------------------------------------------
        // WORKFOLDER ITEMS
        // --------------------------------------------------------------------------------------------------------------

        itemsLayoutManager = new LinearLayoutManager(mWorkfolderItemsRecyclerView.getContext());
        itemsLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mWorkfolderItemsRecyclerView.setLayoutManager(itemsLayoutManager);
        mWorkfolderItemsRecyclerView.setNestedScrollingEnabled(false);
        mWorkfolderItemsRecyclerView.addItemDecoration(new DividerItemDecoration(mWorkfolderItemsRecyclerView.getContext(), DividerItemDecoration.VERTICAL));
        mWorkfolderItemsRecyclerView.setAdapter(itemsAdapter);
        // This is the first items back handler. onWorkfolderSelected later replaces it with
        // goBackFromItems.
        if (rootView.findViewById(R.id.btnWorkfolderItemsBack) != null) {
            rootView.findViewById(R.id.btnWorkfolderItemsBack).setOnClickListener(this::onItemsBack);
        }

        // --------------------------------------------------------------------------------------------------------------
        // ATTACHMENTS
        // --------------------------------------------------------------------------------------------------------------

        attachmentsLayoutManager = new LinearLayoutManager(mAttachmentsRecyclerView.getContext());
        attachmentsLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mAttachmentsRecyclerView.setLayoutManager(attachmentsLayoutManager);
        mAttachmentsRecyclerView.setNestedScrollingEnabled(false);
        mAttachmentsRecyclerView.setHasFixedSize(true);
        mAttachmentsRecyclerView.addItemDecoration(new DividerItemDecoration(mAttachmentsRecyclerView.getContext(), DividerItemDecoration.VERTICAL));
        mAttachmentsRecyclerView.setAdapter(attachmentsAdapter);

        if (rootView.findViewById(R.id.btnWorkfolderAttachmentsBack) != null) {
            rootView.findViewById(R.id.btnWorkfolderAttachmentsBack).setOnClickListener(this::onAttachmentsBack);
        }

        // --------------------------------------------------------------------------------------------------------------
        // FINDINGS
        // --------------------------------------------------------------------------------------------------------------


        findingsLayoutManager = new LinearLayoutManager(mFindingsRecyclerView.getContext());
        findingsLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mFindingsRecyclerView.setLayoutManager(findingsLayoutManager);
        mFindingsRecyclerView.setNestedScrollingEnabled(false);
        mFindingsRecyclerView.setHasFixedSize(true);
        mFindingsRecyclerView.addItemDecoration(new DividerItemDecoration(mFindingsRecyclerView.getContext(), DividerItemDecoration.VERTICAL));
        mFindingsRecyclerView.setAdapter(findingsAdapter);

        if (rootView.findViewById(R.id.btnWorkfolderFindingsBack) != null) {
            rootView.findViewById(R.id.btnWorkfolderFindingsBack).setOnClickListener(this::onFindingsBack);
        }

        // --------------------------------------------------------------------------------------------------------------
        // MISC
        // --------------------------------------------------------------------------------------------------------------

        workfoldersUpdateButton = rootView.findViewById(R.id.btnWorkfoldersUpdateBadge);
        // The update badges may be absent from a layout, so each one is null-checked before any
        // use, here and in the click handlers.
        if (workfoldersUpdateButton != null) {
            workfoldersUpdateButton.setOnClickListener(this::onWorkfoldersUpdateClick);
        }

        itemsUpdateButton = rootView.findViewById(R.id.btnWorkfolderItemsUpdateBadge);
        if (itemsUpdateButton != null) {
            itemsUpdateButton.setOnClickListener(this::onItemsUpdateClick);
        }

        // When ApiUpdateJob reports a long period, both badges show the escaped character. The
        // click handlers treat that text as a request to reschedule the API updates rather than to
        // reload the list.
        if (ApiUpdateJob.isLongPeriod()) {
            if (workfoldersUpdateButton != null) {
                workfoldersUpdateButton.setText("\u21BB");
                workfoldersUpdateButton.setVisibility(View.VISIBLE);
            }

            if (itemsUpdateButton != null) {
                itemsUpdateButton.setText("\u21BB");
                itemsUpdateButton.setVisibility(View.VISIBLE);
            }
        }

        // The number badges are looked up again on every rebuild. onConfigurationChanged and the
        // selection handlers fill them in.
        workfolderNumberFrame = rootView.findViewById(R.id.frameLytWorkfolder);
        mWorkfolderNumberText = rootView.findViewById(R.id.txtNum);
        leftNumberFrame = rootView.findViewById(R.id.frameLytWorkfolderLeft);
        leftNumberText = rootView.findViewById(R.id.txtNumLeft);

        if (rootView.findViewById(R.id.frameLytWorkfolderLeft) != null) {
            leftNumberText.setText(String.valueOf(leftNumber));
            leftNumberFrame.setVisibility(View.VISIBLE);
        }

        // The controls are hidden with INVISIBLE, so they keep their space in the layout. The ones
        // looked up without a null check must exist in R.layout.fragment_workfolder.
        rootView.findViewById(R.id.btnWorkfoldersSearch).setVisibility(View.INVISIBLE);
        rootView.findViewById(R.id.txtWorkfoldersSearch).setVisibility(View.INVISIBLE);
        rootView.findViewById(R.id.btnWorkfoldersSearchClose).setVisibility(View.INVISIBLE);
        rootView.findViewById(R.id.workfolderFilterMultiSpinner).setVisibility(View.INVISIBLE);
        if (rootView.findViewById(R.id.btnWorkfoldersDrawer) != null) {
            rootView.findViewById(R.id.btnWorkfoldersDrawer).setVisibility(View.INVISIBLE);
        }
        rootView.findViewById(R.id.btnWorkfolderItemsSearch).setVisibility(View.INVISIBLE);
        rootView.findViewById(R.id.txtWorkfolderItemsSearch).setVisibility(View.INVISIBLE);
        rootView.findViewById(R.id.btnWorkfolderItemsSearchClose).setVisibility(View.INVISIBLE);
        rootView.findViewById(R.id.filterMultiSpinner).setVisibility(View.INVISIBLE);
        rootView.findViewById(R.id.btnWorkfolderItemsDrawer).setVisibility(View.INVISIBLE);
        rootView.findViewById(R.id.btnAttachmentsSearch).setVisibility(View.INVISIBLE);
        rootView.findViewById(R.id.txtAttachmentsSearch).setVisibility(View.INVISIBLE);
        rootView.findViewById(R.id.btnAttachmentsSearchClose).setVisibility(View.INVISIBLE);
        rootView.findViewById(R.id.btnAttachmentsDrawer).setVisibility(View.INVISIBLE);
        rootView.findViewById(R.id.btnFindingsSearch).setVisibility(View.INVISIBLE);
        rootView.findViewById(R.id.txtFindingsSearch).setVisibility(View.INVISIBLE);
        rootView.findViewById(R.id.btnFindingsSearchClose).setVisibility(View.INVISIBLE);
        rootView.findViewById(R.id.btnFindingsDrawer).setVisibility(View.INVISIBLE);

        return rootView;
    }

    // --------------------------------------------------------------------------------------------------------------
    // ON CLICK HANDLERS
    // --------------------------------------------------------------------------------------------------------------

    private void navigateUp(View v) {
        // Hands off to the activity's back handling, so the fragment must be attached when this
        // runs.
        getActivity().onBackPressed();
    }

    /**
     * Makes the same decision as goBackFromItems. An empty item code in any scan result keeps the
     * user on this screen through handleBackNavigation. Otherwise the session is reset and the
     * activity finishes.
     */
    private void onItemsBack(View view) {
        if (multipleResults) {
            boolean directlyBlank = false;
            for (ActionCommand scanResult : scanResults) {
                if (scanResult.itemCode.equals("")) directlyBlank = true;
            }
            if (directlyBlank) {
                handleBackNavigation();
            } else {
                if (getActivity() != null) {
                    PrinceApplication.getInstance().getSession().activeFragment = FragmentType.Screen.WORKFOLDERS;
                    PrinceApplication.getInstance().getSession().selectedWorkfolder = null;
                    getActivity().finish();
                } else {
                    Log.d("::ff", "showWorkfolderItem: couldn't go back");
                }
            }
        } else {
            if (singleScanResult.itemCode.equals("")) {
                handleBackNavigation();
            } else {
                if (getActivity() != null) {
                    PrinceApplication.getInstance().getSession().activeFragment = FragmentType.Screen.WORKFOLDERS;
                    PrinceApplication.getInstance().getSession().selectedWorkfolder = null;
                    getActivity().finish();
                } else {
                    Log.d("::ff", "showWorkfolderItem: couldn't go back");
                }
            }
        }
    }

    private void onAttachmentsBack(View v) {
        // on findings back we should do the same thing
        handleBackNavigation();
    }

    private void onFindingsBack(View v) {
        handleBackNavigation();
    }

    /**
     * Hides the badge first. If its trimmed text is the escaped character set in createView, the
     * API updates are rescheduled and the items badge is hidden too. Any other text starts a
     * work-folder reload with progress.
     */
    private void onWorkfoldersUpdateClick(View v) {
        if (workfoldersUpdateButton != null) {
            workfoldersUpdateButton.setVisibility(View.INVISIBLE);

            if (workfoldersUpdateButton.getText().toString().trim().equals("\u21BB")) {
                ApiUpdateJob.rescheduleApiUpdates();
                if (itemsUpdateButton != null) {
                    itemsUpdateButton.setVisibility(View.INVISIBLE);
                }
            } else {
                refreshWorkfolders();
            }
        }
    }

    /**
     * Mirrors the work-folder handler. The escaped character reschedules the updates and hides
     * both badges. Otherwise the current folder's items are loaded again with progress, using
     * selectedIsoIdt.
     */
    private void onItemsUpdateClick(View v) {
        if (itemsUpdateButton != null) {
            itemsUpdateButton.setVisibility(View.INVISIBLE);

            if (itemsUpdateButton.getText().toString().trim().equals("\u21BB")) {
                ApiUpdateJob.rescheduleApiUpdates();
                if (workfoldersUpdateButton != null) {
                    workfoldersUpdateButton.setVisibility(View.INVISIBLE);
                }
            } else {
                Log.d(TAG, "refreshWorkfolderItems 5");
                loadItems(false, true);
            }
        }
    }

    // --------------------------------------------------------------------------------------------------------------
    // LISTS
    // --------------------------------------------------------------------------------------------------------------

    @Override
    final void notifyWorkfoldersChanged() {
        super.notifyWorkfoldersChanged();
        // Skipped while reconfiguring is set, which covers the createView call made during
        // onConfigurationChanged.
        if (reconfiguring) return;
        workfoldersAdapter.notifyChanged();
    }

    @Override
    final void refreshWorkfolders() {
        // Shows progress. refreshWorkfoldersQuietly below runs the same load without it.
        super.refreshWorkfolders();
        loadWorkfolders(false, true);
    }

    @Override
    final void refreshWorkfoldersQuietly() {
        super.refreshWorkfoldersQuietly();
        loadWorkfolders(false, false);
    }

    @Override
    final void loadWorkfolders(boolean isHardRefresh, boolean showProgress) {
        super.loadWorkfolders(isHardRefresh, showProgress);

        // Nothing loads without a remote database name.
        if (rmtDbName == null) {
            return;
        }

        if (showProgress) {
            UiUtils.postStart();
        }
        // Empties the items list while folders reload, so onLoadFinished case 0 starts from no
        // items before it decides whether to open a folder.
        this.itemsAdapter.clear();

        // The loader gets an empty filter and query string, so filtering by scan result happens
        // only in onLoadFinished.
        Bundle args = new Bundle();
        args.putString("requestService", "getWorkfolders");
        args.putString("paramFilter", "");
        args.putString("paramQueryString", "");
        args.putString("paramRmtDbName", rmtDbName);
        args.putString("paramProjectRecordGuid", projectGuid);
        args.putBoolean("isHardRefresh", isHardRefresh);

        // restartLoader with id 0 replaces any load already running under that id, so only the
        // latest request reaches onLoadFinished.
        androidx.loader.app.LoaderManager.getInstance(this).restartLoader(0, args, this);
    }

    @Override
    final void loadItems(boolean isHardRefresh, boolean showProgress) {
        super.loadItems(isHardRefresh, showProgress);

        Log.d(TAG, "refreshWorkfolderItems");

        if (rmtDbName == null || rmtDbName.isEmpty()) {
            return;
        }

        if (showProgress) {
            UiUtils.postStart();
        }

        Bundle args = new Bundle();
        args.putString("requestService", "getWorkfolderItems");
        args.putString("paramQueryString", "");
        args.putString("paramFilter", "");
        args.putString("paramRmtDbName", rmtDbName);
        // selectedIsoIdt is set by onWorkfolderSelected just before it calls this method.
        args.putInt("paramIsoIdt", selectedIsoIdt);
        args.putString("paramProjectRecordGuid", projectGuid);
        args.putBoolean("isHardRefresh", isHardRefresh);

        // Id 1 routes the result to the items case of onLoadFinished.
        androidx.loader.app.LoaderManager.getInstance(this).restartLoader(1, args, this);
    }

    @Override
    final void refreshAttachments() {
        super.refreshAttachments();
        loadAttachments(true);
    }

    @Override
    final void refreshAttachmentsQuietly() {
        super.refreshAttachmentsQuietly();
        loadAttachments(false);
    }

    @Override
    final void loadAttachments(boolean showProgress) {
        super.loadAttachments(showProgress);

        if (rmtDbName == null || rmtDbName.isEmpty()) {
            return;
        }

        if (showProgress) {
            UiUtils.postStart();
        }

        Bundle args = new Bundle();
        args.putString("requestService", "getWorkfolderAttachments");
        args.putString("searchQueryString", "");
        args.putString("projectRmtDbName", rmtDbName);
        args.putString("projectRecordGuid", projectGuid);
        // Attachments for a finding use code "punchitem" and the guid of the finding held in the
        // session, which must be set in that case. Otherwise they use code "iso" and the selected
        // folder's guid.
        if (PrinceApplication.getInstance().getSession().activeFragment == FragmentType.Screen.WORKFOLDER_ATTACHMENTS_FOR_FINDINGS) {
            args.putString("code", "punchitem");
            args.putString("parentRecordGuid", PrinceApplication.getInstance().getSession().selectedWorkfolderFinding.recordGuid);
        } else {
            args.putString("code", "iso");
            args.putString("parentRecordGuid", selectedWorkfolderGuid);
        }

        // Id 3 routes the result to the attachments case.
        androidx.loader.app.LoaderManager.getInstance(this).restartLoader(3, args, this);
    }

    @Override
    final void refreshFindings() {
        super.refreshFindings();
        loadFindings(true);
    }

    @Override
    final void refreshFindingsQuietly() {
        super.refreshFindingsQuietly();
        loadFindings(false);
    }

    @Override
    final void loadFindings(boolean showProgress) {
        super.loadFindings(showProgress);

        if (rmtDbName == null || rmtDbName.isEmpty()) {
            return;
        }

        if (showProgress) {
            UiUtils.postStart();
        }

        Bundle args = new Bundle();
        args.putString("requestService", "getWorkfolderFindings");
        args.putString("searchQueryString", "");
        args.putString("projectRmtDbName", rmtDbName);
        args.putString("projectRecordGuid", projectGuid);
        // Findings are requested for the selected folder by both its guid and its isoIdt. Id 4
        // routes the result to the findings case.
        args.putString("parentRecordGuid", selectedWorkfolderGuid);
        args.putInt("parentIsoIdt", selectedIsoIdt);

        androidx.loader.app.LoaderManager.getInstance(this).restartLoader(4, args, this);
    }

    /**
     * Handles all four loaders by id. An error stops every spinner and the progress indicator and
     * leaves all lists unchanged. Otherwise every spinner stops before the per-id handling, and
     * the progress indicator stops at the end.
     */
    public final void onLoadFinished(androidx.loader.content.Loader<QuestionAttachmentRequest> loader, QuestionAttachmentRequest data) {

        if (data.error != null) {
            data.error.printStackTrace();
            UiUtils.postStop();
            workfoldersRefresh.setRefreshing(false);
            attachmentsRefresh.setRefreshing(false);
            itemsRefresh.setRefreshing(false);
            findingsRefresh.setRefreshing(false);
            return;
        }
        workfoldersRefresh.setRefreshing(false);
        attachmentsRefresh.setRefreshing(false);
        itemsRefresh.setRefreshing(false);
        findingsRefresh.setRefreshing(false);

        switch (loader.getId()) {

            case 0:
                // Unchecked cast: loader 0 is expected to deliver a list of Workfolder.
                List<Workfolder> workfolders = (List<Workfolder>) data.data;

                List<Workfolder> filteredWorkfolders = new ArrayList<>();
                for (Workfolder workfolder : workfolders) {
                    if (multipleResults) {
                        for (ActionCommand scanComm : scanResults) {
                            if (workfolder.isoIdt == scanComm.isoNumber && !containsWorkfolder(workfolder, filteredWorkfolders)) {
                                filteredWorkfolders.add(workfolder);
                            }
                        }
                    } else {
                        if (workfolder.isoIdt == singleScanResult.isoNumber) {
                            filteredWorkfolders.add(workfolder);
                            break;
                        }
                    }
                }

                // Uses the same folder filter as reloadWorkfolders. In multiple mode each matching
                // folder appears once; in single mode at most one appears.
                workfoldersAdapter.setItems(filteredWorkfolders);
                if (pendingWorkfolder != null) {
                    pendingWorkfolder = null;
                }

                // Opens the items pane automatically only when every scan result points to the
                // same folder and names an item. For isoNumber 7 and 7 with item codes "A" and
                // "B", folder 7 opens. For 7 and 8, when any code is empty, or when no scan result
                // is left, the folder list stays.
                if (multipleResults) {
                    // -1 is only used when the list is empty. allSame is false then, so -1 is
                    // never looked up.
                    int allIso = scanResults.isEmpty() ? -1 : scanResults.get(0).isoNumber;
                    boolean allSame = !scanResults.isEmpty();
                    for (ActionCommand scanComm : scanResults) {
                        if (scanComm.isoNumber != allIso || scanComm.itemCode.equals("")) allSame = false;
                    }
                    if (allSame) {
                        itemsRefresh.setRefreshing(true);
                        // The folder is fetched from the database by number rather than taken from
                        // the filtered list. A null result is handled by onWorkfolderSelected with
                        // a toast.
                        onWorkfolderSelected(ProjectDatabase.workfolderDao.findByIsoAndProject(allIso, projectGuid));
                    }
                } else {
                    // A single scan that names an item opens the first folder in the adapter's
                    // list, which was set just above.
                    if (!singleScanResult.itemCode.equals("") && workfoldersAdapter.workfolders.size() > 0) {
                        itemsRefresh.setRefreshing(true);
                        onWorkfolderSelected(workfoldersAdapter.workfolders.get(0));
                    }
                }
                workfoldersAdapter.selectedPosition = 0;
                workfoldersAdapter.notifyChanged();
                workfoldersRefresh.setRefreshing(false);
                break;

            case 1:
                // Items are read from the database for the folder of the first scan result, not
                // from data.data. The session's selectedProject must be set, scanResults must be
                // non-empty in multiple mode, and the folder must be found, since all of them are
                // dereferenced.
                Project project = PrinceApplication.getInstance().getSession().selectedProject;
                Workfolder workfolder;
                if (multipleResults) {
                    workfolder = ProjectDatabase.workfolderDao.findByIsoAndProject(scanResults.get(0).isoNumber, project.recordGuid);
                } else {
                    workfolder = ProjectDatabase.workfolderDao.findByIsoAndProject(singleScanResult.isoNumber, project.recordGuid);
                }
                List<WorkItem> allItems = ProjectDatabase.workfolderItemDao.fetchByWorkfolder(project.recordGuid, workfolder.recordGuid);
                if (multipleResults) {
                    List<WorkItem> filteredItems = new ArrayList<>();
                    for (WorkItem workItem : allItems) {
                        for (ActionCommand scanComm : scanResults) {
                            // An item matches when its code equals any scan code, and it takes
                            // that scan's action type as actionState. containsWorkItem keeps a
                            // repeated code from adding the item twice. For example, codes A, A
                            // and B over items A and B give two rows, with A carrying the first
                            // A's action.
                            if (workItem.itemCde.equals(scanComm.itemCode) && !containsWorkItem(workItem, filteredItems)) {
                                workItem.actionState = scanComm.actionType;
                                filteredItems.add(workItem);
                            }
                        }
                    }
                    itemsAdapter.setItems(filteredItems);
                } else {
                    List<WorkItem> filteredItems = new ArrayList<>();
                    // An empty item code leaves the items list empty. In single mode there is no
                    // duplicate check, so every item with the scanned code is added.
                    if (!singleScanResult.itemCode.equals("")) {
                        for (WorkItem workItem : allItems) {
                            if (workItem.itemCde.equals(singleScanResult.itemCode)) {
                                workItem.actionState = singleScanResult.actionType;
                                filteredItems.add(workItem);
                            }
                        }
                    }
                    itemsAdapter.setItems(filteredItems);
                }
                itemsAdapter.selectedPosition = 0;
                itemsAdapter.notifyChanged();
                itemsRefresh.setRefreshing(false);
                if (!highlightShown) {
                    highlightShown = true;
                    if (ItemsAdapter.items.size() > 0) {
                        // post delays this until the pending layout has run, so findViewByPosition
                        // can find the rows that are on screen.
                        mWorkfolderItemsRecyclerView.post(this::applyPercentageSwitches);
                    }
                }
                break;

            case 3:
                // Raw lists for attachments and findings are passed straight to their adapters,
                // without any scan filtering.
                List attachments = (List) data.data;
                attachmentsAdapter.setItems(attachments);
                break;

            case 4:
                List findings = (List) data.data;
                findingsAdapter.setItems(findings);
                break;
        }

        UiUtils.postStop();
    }

    /**
     * Sets each item's percentage switch from the action type scanned for it. Read-only sliders
     * and the UNKNOWN and NAVIGATE types are skipped. ZERO_PERCENT unchecks the switch and
     * HUNDRED_PERCENT checks it; other types change nothing. Only rows that are laid out have a
     * view, so an item off screen shows a toast and keeps its switch as it was.
     */
    private void applyPercentageSwitches() {
        if (mWorkfolderItemsRecyclerView.getLayoutManager() == null) {
            Toast.makeText(getActivity(), "Percentage couldn't be changed (1)", Toast.LENGTH_LONG).show();
            return;
        }
        // Index i in ItemsAdapter.items is used as the adapter position when looking up the row.
        List<WorkItem> data = ItemsAdapter.items;
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).readOnlySlider) continue;
            if (data.get(i).actionState == ActionCommand.ActionType.UNKNOWN || data.get(i).actionState == ActionCommand.ActionType.NAVIGATE) continue;
            View row = mWorkfolderItemsRecyclerView.getLayoutManager().findViewByPosition(i);
            if (row != null) {
                SwitchCompat switchCompat = row.findViewById(R.id.switchPercentage);
                switch (data.get(i).actionState) {
                    case ActionCommand.ActionType.ZERO_PERCENT:
                        switchCompat.setChecked(false);
                        break;
                    case ActionCommand.ActionType.HUNDRED_PERCENT:
                        switchCompat.setChecked(true);
                        break;
                }
            } else {
                Toast.makeText(getActivity(), "Percentage couldn't be changed (2)", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Linear scan by isoIdt, so two folders with the same number count as the same folder even if
     * their other fields differ.
     */
    private static boolean containsWorkfolder(Workfolder workfolder, List<Workfolder> filteredWorkfolders) {
        for (Workfolder containing : filteredWorkfolders) {
            if (containing.isoIdt == workfolder.isoIdt) {
                return true;
            }
        }
        return false;
    }

    /**
     * Two items count as equal only when both code and description match. equals is called on the
     * stored item's fields, so those must be non-null.
     */
    private static boolean containsWorkItem(WorkItem workItem, List<WorkItem> filtered) {
        for (WorkItem containing : filtered) {
            if (containing.itemCde.equals(workItem.itemCde) && containing.itemDescription.equals(workItem.itemDescription)) {
                return true;
            }
        }
        return false;
    }

}
