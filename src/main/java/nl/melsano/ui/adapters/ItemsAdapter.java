/*
 * Binds work items to rows that show a description and a percentage switch. The row list is a
 * static field, so every instance and any reader of ItemsAdapter.items share whichever list was
 * set last. Each bind wires the switch to write 100 or 0 to the item and, through
 * workfolderItemDao, to the database. A tap goes to the fragment only when the item has children.
 */
package nl.melsano.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import nl.melsano.PrinceApplication;
import nl.melsano.database.ProjectDatabase;
import nl.melsano.models.workfolder.WorkItem;
import nl.melsano.princeattachments.R;
import nl.melsano.util.ToggleDrawables;
import nl.melsano.ui.fragment.WorkfoldersBaseFragment;

/**
 * A row per item: description and a percentage switch in the item's colours. Flipping the switch
 * stores 100 or 0; a tap on an item with children opens them.
 */
public final class ItemsAdapter extends RecyclerView.Adapter<ItemsAdapter.Holder> {

    // Static, so the screen reads the rows shown
    public static List<WorkItem> items = new ArrayList<>();
    /**
     * -1 means no row is selected; the selected row's drawables are built in their selected form.
     */
    public int selectedPosition = -1;

    private final Context context;
    private final WorkfoldersBaseFragment fragment;

    public ItemsAdapter(Context context, WorkfoldersBaseFragment fragment, String rmtDbName, String projectGuid) {
        this.context = context;
        this.fragment = fragment;
    }

    public void setItems(List<WorkItem> items) {
        // Replaces the shared list for all instances, and keeps the caller's list rather than a
        // copy.
        ItemsAdapter.items = items;
        notifyDataSetChanged();
    }

    /**
     * The screen hands over the scanned codes; it filters the rows itself before setItems, so
     * nothing is kept here.
     */
    public void setFilterCodes(List<String> filterCodes) {
    }

    public void clear() {
        // Replaces the list instead of emptying it, so a list passed earlier to setItems is left
        // intact.
        items = new ArrayList<>();
        notifyDataSetChanged();
    }

    public void notifyChanged() {
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.row_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        WorkItem item = items.get(position);
        holder.description.setText(item.itemDescription);
        ToggleDrawables drawables = new ToggleDrawables(context, position == selectedPosition, item.color100, item.colorNot100);
        holder.switchPercentage.setThumbDrawable(drawables.createCircleDrawable());
        holder.switchPercentage.setTrackDrawable(drawables.createSwitchDrawable());
        // A recycled holder still carries the previous row's listener; clearing it first keeps
        // setChecked from writing the old item's percentage.
        holder.switchPercentage.setOnCheckedChangeListener(null);
        // A null percentage shows as off, and 100 is the only checked value, so 50 shows as off
        // and switching it on stores 100.
        holder.switchPercentage.setChecked(item.percentage != null && item.percentage == 100);
        holder.switchPercentage.setOnCheckedChangeListener((button, checked) -> {
            item.percentage = checked ? 100 : 0;
            ProjectDatabase.workfolderItemDao.updatePercentage(item.recordGuid, item.percentage, item.switchPercentageStatus);
        });
        holder.itemView.setOnClickListener(v -> {
            if (item.hasChild) {
                // The selected folder comes from the session, not from this adapter.
                fragment.onWorkItemSelected(item, PrinceApplication.getInstance().getSession().selectedWorkfolder);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static final class Holder extends RecyclerView.ViewHolder {
        final TextView description;
        final SwitchCompat switchPercentage;

        Holder(View view) {
            super(view);
            description = view.findViewById(R.id.txtDescription);
            switchPercentage = view.findViewById(R.id.switchPercentage);
        }
    }
}
