/*
 * Shows checklist groups in a RecyclerView, marks each row as downloaded or not, and passes button
 * taps to whichever listener the host has set. The adapter holds two list references: scheduleList
 * is what is displayed, and scheduleListFilter is the full list that searches draw from. Both
 * start as the same list. A search replaces scheduleList with a new list of matches, and from then
 * on updateItem, removeItem and addItem act on that displayed list. Taps go through five listener
 * interfaces; any of them can be left unset, and taps on that control are then ignored.
 */
package com.sylanex.hvi.inspection_form.download;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.sylanex.hvi.R;
import com.sylanex.hvi.inspection_form.HVI_Checklist1;

import java.util.ArrayList;
import java.util.List;

public class DownloadChecklistAdapter extends RecyclerView.Adapter<DownloadChecklistAdapter.MyViewHolder>
        implements Filterable {

    /**
     * scheduleList is the list rows are bound from; scheduleListFilter keeps the full list, so
     * every search starts from all items and not from the previous result.
     */
    private List<HVI_Checklist1> scheduleList, scheduleListFilter;
    private ItemClickListener clickListener;
    private InspectionClickListener inspectionClickListener;
    private ViewClickListener viewClickListener;
    private StatusClickListener statusClickListener;
    private LongClickListener itemLongClickListener;
    private Context mContext;
    /**
     * mIds of checklists already stored; a row whose mId is in this list is shown as downloaded.
     */
    ArrayList<String> downloadedChecklistMid;

    private Filter oFilter;

    public DownloadChecklistAdapter(Context mContext, List<HVI_Checklist1> scheduleList, ArrayList<String> downloadedChecklistMid) {
        this.scheduleList = scheduleList;
        this.scheduleListFilter = scheduleList;
        this.downloadedChecklistMid = downloadedChecklistMid;
        this.mContext = mContext;
    }

    /**
     * Replaces the displayed item and rebinds only that row. The item passed as payload is not
     * read by the two-argument onBindViewHolder here, so the whole row is rebound. Before any
     * search, scheduleList is the full list, so this also changes what later searches see.
     */
    public void updateItem(int position, HVI_Checklist1 item) {
        scheduleList.set(position, item);
        notifyItemChanged(position, item);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.download_checklist_row, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // Rows are numbered from one, so position 0 shows as "1. " followed by the group name.
        final HVI_Checklist1 item = scheduleList.get(position);
        holder.tv1.setText((position + 1) + ". " + item.getGroup_name());
        holder.tv2.setText(item.getDescription());
        // A row counts as downloaded if its mId is in the downloaded list or its type is
        // "downloaded"; the null check stops a missing type from reaching equals. Both branches
        // set all five views because holders are recycled, and any view left unset would keep the
        // state of the row it showed before.
        if (downloadedChecklistMid.contains(item.getmId()) || (item.getType() != null && item.getType().equals("downloaded"))) {
            holder.btn_download.setVisibility(View.GONE);
            holder.check.setVisibility(View.VISIBLE);
            holder.btn_insp.setVisibility(View.VISIBLE);
            holder.btn_view.setVisibility(View.VISIBLE);
            holder.action.setVisibility(View.VISIBLE);
        } else {
            holder.btn_download.setVisibility(View.VISIBLE);
            holder.check.setVisibility(View.GONE);
            holder.btn_insp.setVisibility(View.GONE);
            holder.btn_view.setVisibility(View.GONE);
            holder.action.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return scheduleList.size();
    }

    /**
     * Removes from the displayed list; after a search that is the filtered copy, so the full list
     * still holds the item.
     */
    public void removeItem(int position) {
        scheduleList.remove(position);
        // notify the item removed by position
        notifyItemRemoved(position);
    }

    /**
     * Appends and then redraws every row, instead of reporting a single insertion.
     */
    public void addItem(HVI_Checklist1 pmchecklist) {
        scheduleList.add(pmchecklist);
        notifyDataSetChanged();
    }

    public HVI_Checklist1 getItem(int position) {
        return scheduleList.get(position);
    }


    /**
     * Finds the row views once and attaches click handlers when the holder is created, not on each
     * bind. Each handler reads getAdapterPosition at tap time, so it reports the row's current
     * position even after rows are added or removed.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv1, tv2;
        MaterialButton btn_download, btn_insp, btn_view;
        ImageView action, check;

        MyViewHolder(View itemView) {
            super(itemView);
            tv1 = itemView.findViewById(R.id.tv1);
            tv2 = itemView.findViewById(R.id.tv2);
            check = itemView.findViewById(R.id.check);
            btn_download = itemView.findViewById(R.id.btn_download);
            btn_insp = itemView.findViewById(R.id.btn_insp);
            btn_view = itemView.findViewById(R.id.btn_view);
            action = itemView.findViewById(R.id.action);

            btn_download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (statusClickListener != null) {
                        statusClickListener.onClick(view, getAdapterPosition());
                    }
                }
            });


            btn_insp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (inspectionClickListener != null) {
                        inspectionClickListener.onClick(view, getAdapterPosition());
                    }
                }
            });

            btn_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (viewClickListener != null) {
                        viewClickListener.onClick(view, getAdapterPosition());
                    }
                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickListener != null) {
                        clickListener.onClick(view, getAdapterPosition());
                    }
                }
            });

            // The action icon reports to the same listener as a tap on the whole row.
            action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickListener != null) {
                        clickListener.onClick(view, getAdapterPosition());
                    }
                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (itemLongClickListener != null) {
                        itemLongClickListener.onClick(v, getAdapterPosition());
                    }
                    // Returning false leaves the long press unconsumed.
                    return false;
                }
            });

        }


    }

    public interface ItemClickListener {
        void onClick(View view, int position);
    }

    public interface InspectionClickListener {
        void onClick(View view, int position);
    }

    public interface StatusClickListener {
        void onClick(View view, int position);
    }

    public interface ViewClickListener {
        void onClick(View view, int position);
    }

    public interface LongClickListener {
        void onClick(View view, int position);
    }

    // allows clicks events to be caught
    public void setClickListener(ItemClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

    public void setStatusClickListener(StatusClickListener itemClickListener) {
        this.statusClickListener = itemClickListener;
    }

    public void setInspectionClickListener(InspectionClickListener itemInspectionListener) {
        this.inspectionClickListener = itemInspectionListener;
    }

    public void setViewClickListener(ViewClickListener itemViewListener) {
        this.viewClickListener = itemViewListener;
    }

    public void setLongClickListener(LongClickListener longClickListener) {
        this.itemLongClickListener = longClickListener;
    }

    /**
     * Points the displayed list back at the full list without notifying, so rows change on screen
     * only after the host triggers a redraw.
     */
    public void resetData() {
        scheduleList = scheduleListFilter;
    }

    public Filter getFilter() {
        // One filter instance is built on first request and reused for every query.
        if (oFilter == null) {
            oFilter = new seaerchFilter();
        }

        return oFilter;
    }

    private class seaerchFilter extends Filter {
        protected Filter.FilterResults performFiltering(CharSequence charSequence) {
            FilterResults oReturn = new FilterResults();
            // A null or empty query returns the full list object itself, not a copy.
            if (charSequence == null || charSequence.length() == 0) {
                oReturn.values = scheduleListFilter;
                oReturn.count = scheduleListFilter.size();
            } else {
                List<HVI_Checklist1> lstData = new ArrayList<>();
                // Searches the full list, so each query is matched against every item.
                for (HVI_Checklist1 oItem : scheduleListFilter) {
                    // Case-insensitive substring match on the group name: for example, the query
                    // "pump" matches "Water PUMP check". Every item needs a non-null group name.
                    if (oItem.getGroup_name().toUpperCase().contains(charSequence.toString().toUpperCase())) {
                        lstData.add(oItem);
                    }
                }
                oReturn.values = lstData;
                oReturn.count = lstData.size();
            }
            return oReturn;
        }

        /**
         * Runs on the UI thread after performFiltering has finished on a worker thread; it swaps
         * the displayed list for the results and redraws all rows.
         */
        protected void publishResults(CharSequence charSequence,
                                      Filter.FilterResults filterResult) {
            if (filterResult.count == 0) {
                scheduleList = (List<HVI_Checklist1>) filterResult.values;
                notifyDataSetChanged();
            } else {
                scheduleList = (List<HVI_Checklist1>) filterResult.values;
                notifyDataSetChanged();
            }
        }
    }
}
