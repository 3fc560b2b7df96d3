/*
 * Binds each attachment description to a one-line platform row. The adapter holds whatever list
 * setItems last handed over and redraws every row on each change.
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

import nl.melsano.models.workfolder.WorkfolderAttachment;
import nl.melsano.ui.fragment.WorkfoldersBaseFragment;

/**
 * A row per attachment of a work folder or finding: its description.
 */
public final class AttachmentsAdapter extends RecyclerView.Adapter<AttachmentsAdapter.Holder> {

    private final Context context;
    /**
     * Starts empty, so the count is 0 before the first setItems.
     */
    private List<WorkfolderAttachment> attachments = new ArrayList<>();

    public AttachmentsAdapter(Context context, WorkfoldersBaseFragment fragment, String rmtDbName, String projectGuid) {
        this.context = context;
    }

    public void setItems(List<WorkfolderAttachment> attachments) {
        // Keeps the caller's list itself, not a copy, so later changes to that list show after the
        // next notify.
        this.attachments = attachments;
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The platform simple_list_item_1 layout exposes its TextView as android.R.id.text1, which
        // the Holder looks up once.
        return new Holder(LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        holder.text.setText(attachments.get(position).description);
    }

    @Override
    public int getItemCount() {
        return attachments.size();
    }

    static final class Holder extends RecyclerView.ViewHolder {
        final TextView text;

        Holder(View view) {
            super(view);
            text = view.findViewById(android.R.id.text1);
        }
    }
}
