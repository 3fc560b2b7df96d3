/*
 * Binds each finding to a one-line row and forwards a tap on the row to the fragment's
 * onFindingSelected. The list comes from setItems, and every row redraws on each change.
 */
package nl.melsano.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import nl.melsano.models.workfolder.WorkfolderFinding;
import nl.melsano.ui.fragment.WorkfoldersBaseFragment;

/**
 * A row per finding of a work folder: number and description. A tap opens its attachments.
 */
public final class FindingsAdapter extends RecyclerView.Adapter<FindingsAdapter.Holder> {

    private final Context context;
    private final WorkfoldersBaseFragment fragment;
    /**
     * Starts empty, so the count is 0 until findings are loaded.
     */
    private List<WorkfolderFinding> findings = new ArrayList<>();

    public FindingsAdapter(Context context, WorkfoldersBaseFragment fragment) {
        this.context = context;
        this.fragment = fragment;
    }

    public void setItems(List<WorkfolderFinding> findings) {
        // Keeps the caller's list itself rather than a copy.
        this.findings = findings;
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        WorkfolderFinding finding = findings.get(position);
        // Number and description are joined by a space, so finding 3 described as Crack shows "3
        // Crack".
        holder.text.setText(finding.number + " " + finding.description);
        // Set on every bind, so a recycled row drops the previous listener and reports the finding
        // now at this position.
        holder.itemView.setOnClickListener(v -> fragment.onFindingSelected(finding));
    }

    @Override
    public int getItemCount() {
        return findings.size();
    }

    static final class Holder extends RecyclerView.ViewHolder {
        final TextView text;

        Holder(View view) {
            super(view);
            text = view.findViewById(android.R.id.text1);
        }
    }
}
