/*
 * Binds work folders to rows and routes taps to the fragment: the row opens the folder, and the
 * two buttons open its findings or attachments pane. selectedPosition drives the highlight; a row
 * tap updates it and rebinds every row, so the old highlight clears.
 */
package nl.melsano.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import nl.melsano.models.workfolder.Workfolder;
import nl.melsano.princeattachments.R;
import nl.melsano.ui.fragment.WorkfoldersBaseFragment;

/**
 * A row per work folder: iso number, description and percentage. A tap opens the folder; its
 * findings and attachments buttons open those panes. The selected row is highlighted.
 */
public final class WorkfoldersAdapter extends RecyclerView.Adapter<WorkfoldersAdapter.Holder> {

    /**
     * Holds the caller's list itself after setItems; it starts empty, so the count is 0 before
     * loading.
     */
    public List<Workfolder> workfolders = new ArrayList<>();
    /**
     * -1 means no row is highlighted; the value is not reset when setItems swaps the list.
     */
    public int selectedPosition = -1;

    private final Context context;
    private final WorkfoldersBaseFragment fragment;

    public WorkfoldersAdapter(Context context, WorkfoldersBaseFragment fragment, String rmtDbName, String projectGuid) {
        this.context = context;
        this.fragment = fragment;
    }

    public void setItems(List<Workfolder> workfolders) {
        this.workfolders = workfolders;
        notifyDataSetChanged();
    }

    public void notifyChanged() {
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.row_workfolder, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        Workfolder workfolder = workfolders.get(position);
        holder.iso.setText(String.valueOf(workfolder.isoIdt));
        holder.description.setText(workfolder.workfolderDes);
        // Rounded for display, so 66.6 shows as 67% and 0.4 shows as 0%.
        holder.percentage.setText(Math.round(workfolder.percentage) + "%");
        // numberOfFindings is a String and is passed as is; the attachment count is converted to a
        // String first.
        holder.findings.setText(context.getString(R.string.findings, workfolder.numberOfFindings));
        holder.attachments.setText(context.getString(R.string.attachments, String.valueOf(workfolder.numberOfAttachments)));
        holder.itemView.setBackgroundResource(position == selectedPosition ? R.color.rowSelected : android.R.color.transparent);
        holder.itemView.setOnClickListener(v -> {
            // Reads the position at tap time, since the position given at bind time can be stale
            // after the list changes.
            selectedPosition = holder.getAdapterPosition();
            notifyDataSetChanged();
            fragment.onWorkfolderSelected(workfolder);
        });
        // true opens the findings pane and false the attachments pane, matching
        // onWorkfolderPaneSelected.
        holder.findings.setOnClickListener(v -> fragment.onWorkfolderPaneSelected(workfolder, true));
        holder.attachments.setOnClickListener(v -> fragment.onWorkfolderPaneSelected(workfolder, false));
    }

    @Override
    public int getItemCount() {
        return workfolders.size();
    }

    static final class Holder extends RecyclerView.ViewHolder {
        final TextView iso, description, percentage;
        final Button findings, attachments;

        Holder(View view) {
            super(view);
            iso = view.findViewById(R.id.txtIso);
            description = view.findViewById(R.id.txtDescription);
            percentage = view.findViewById(R.id.txtPercentage);
            findings = view.findViewById(R.id.btnFindings);
            attachments = view.findViewById(R.id.btnAttachments);
        }
    }
}
