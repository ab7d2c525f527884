/*
 * Shows work-order attachments in a RecyclerView, one row per item with its name and type, and
 * lets the screen search them. attachmentList holds the rows on screen and fullList holds every
 * attachment. Filtering replaces attachmentList, while addItem and removeItem change both lists
 * under a lock on fullList. Taps on a row's action icon or download button go to listeners the
 * caller sets, with the adapter position that getItem resolves against the shown list.
 */
package com.sylanex.hvi.workorder.attachment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.sylanex.hvi.R;

import java.util.ArrayList;
import java.util.List;

public class AttachmentAdapter extends RecyclerView.Adapter<AttachmentAdapter.MyViewHolder> {
    /**
     * Rows on screen; positions from binding, getItem and both click listeners all index this
     * list.
     */
    private List<HVI_WO_Attachment> attachmentList;
    /**
     * Every attachment. It is the search source and the lock object shared by addItem, removeItem
     * and the filter.
     */
    private List<HVI_WO_Attachment> fullList;

    private Filter AttachmentFilter;
    private ItemClickListener clickListener;
    private DownloadClickListener downloadClickListener;
    private Context mContext;

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv1, tv2;
        ImageView action;
        MaterialButton download;

        MyViewHolder(@NonNull View itemView) {
            super(itemView);
            tv1 = itemView.findViewById(R.id.tv1);
            tv2 = itemView.findViewById(R.id.tv2);
            download = itemView.findViewById(R.id.download);
            action = itemView.findViewById(R.id.action);
            action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Listeners are optional. getAdapterPosition returns RecyclerView.NO_POSITION
                    // (-1) when the row's position is not known after a data change.
                    if (clickListener != null) {
                        clickListener.onClick(v, getAdapterPosition());
                    }
                }
            });
            download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (downloadClickListener != null) {
                        downloadClickListener.onClick(v, getAdapterPosition());
                    }
                }
            });
        }
    }

    public AttachmentAdapter(Context applicationContext, List<HVI_WO_Attachment> attachmentList) {
        this.attachmentList = attachmentList;
        // Both fields start as the same list object, so updateItem also changes fullList until a
        // filter replaces attachmentList; removeItem and addItem always keep fullList in step.
        this.fullList = attachmentList;
        this.mContext = applicationContext;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches row views to the parent itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.wo_attachmnet_row,
                parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        HVI_WO_Attachment item = attachmentList.get(position);
        // For example, a name "site.jpg" is shown as " : site.jpg".
        holder.tv1.setText(" : " + item.getAttachment_name());
        holder.tv2.setText(" : " + item.getAttachment_type());
    }

    @Override
    public int getItemCount() {
        return attachmentList.size();
    }


    public HVI_WO_Attachment getItem(int position) {
        return attachmentList.get(position);
    }

    public void removeItem(int position) {
        synchronized (fullList) {
            // Removes by position from the shown list. Only while filtered does it also remove the
            // first equal element from fullList. When both fields are one list, a second remove
            // would drop another row.
            HVI_WO_Attachment removed = attachmentList.remove(position);
            if (fullList != attachmentList) fullList.remove(removed);
        }
        notifyItemRemoved(position);
    }

    public void addItem(HVI_WO_Attachment item) {
        synchronized (fullList) {
            // The new item goes to the top of both lists, so it shows even if it does not match
            // the current search.
            attachmentList.add(0, item);
            if (fullList != attachmentList) fullList.add(0, item);
        }
        // Redraws everything, since inserting at index 0 shifts every position.
        notifyDataSetChanged();
    }

    public void updateItem(int position, HVI_WO_Attachment item) {
        attachmentList.set(position, item);
        // The item passed as payload reaches the default payload bind, which falls back to
        // onBindViewHolder.
        notifyItemChanged(position, item);
    }

    public void setClickListener(ItemClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

    public void setDownloadClickListener(DownloadClickListener itemClickListener) {
        this.downloadClickListener = itemClickListener;
    }


    public interface ItemClickListener {
        void onClick(View view, int position);
    }

    public interface DownloadClickListener {
        void onClick(View view, int position);
    }

    public void resetData() {
        // Nothing is notified here, so the caller must refresh the RecyclerView to see the
        // restored rows.
        attachmentList = fullList;
    }

    public Filter getFilter() {
        // Built once and reused for every search.
        if (AttachmentFilter == null)
            AttachmentFilter = new attachmentFilter();
        return AttachmentFilter;
    }

    private class attachmentFilter extends Filter {
        //Invoked in a worker thread to filter the data according to the constraint.
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // A null or empty query shows every row.
            if (constraint != null && constraint.length() != 0) {
                List<HVI_WO_Attachment> filteredList = new ArrayList<>();
                // Filters a snapshot of fullList, not the list currently shown, so every search
                // sees all rows.
                List<HVI_WO_Attachment> source;
                synchronized (fullList) {
                    // The copy is taken under the same lock as addItem and removeItem, so this
                    // worker thread never iterates a list being changed.
                    source = new ArrayList<>(fullList);
                }
                for (HVI_WO_Attachment row : source) {

                    // Case-insensitive substring match, on name first and then type. For example,
                    // query "pdf" keeps a row whose type is "PDF". The else-if adds a row that
                    // matches both only once.
                    if (row.getAttachment_name().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        filteredList.add(row);
                    } else if (row.getAttachment_type().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        filteredList.add(row);
                    }

                }

                results.values = filteredList;
                results.count = filteredList.size();
            } else {
                // Returns fullList itself, so after publishing both fields are one object again.
                // The != checks in removeItem and addItem then skip the second change.
                results.values = fullList;
                results.count = fullList.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // refresh the list with filtered data
            if (results.count == 0) {
                // Runs on the UI thread. The shown list becomes the result, possibly empty, and
                // every row is redrawn.
                attachmentList = (List<HVI_WO_Attachment>) results.values;
                notifyDataSetChanged();
            } else {
                attachmentList = (List<HVI_WO_Attachment>) results.values;
                notifyDataSetChanged();
            }

        }
    }
}
