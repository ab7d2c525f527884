/*
 * Feeds meeting task rows to a RecyclerView and filters them with a case-insensitive text search.
 * Two list references are kept: oModelList is what is displayed and indexed by position, while
 * oModelListFilter is the full list that every search scans and that resetData restores. Row taps
 * and taps on the tv6 text are passed, with the row's current position, to listeners the owner
 * sets. Each row shows a status chip whose text and colour come from the task's status code.
 */
package com.sylanex.hvi.meeting.task;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;
import com.sylanex.hvi.R;
import com.sylanex.hvi.util.SharedValue;

import java.util.ArrayList;
import java.util.List;

public class MeetingTaskAdapter extends RecyclerView.Adapter<MeetingTaskAdapter.MyViewHolder> implements Filterable {
    /**
     * The displayed list; every position passed to or from this adapter refers to it, and a filter
     * result or resetData replaces it.
     */
    private List<HVI_Meeting_Task> oModelList;
    /**
     * The full task list, used as the source for every search and as the target of resetData.
     */
    private List<HVI_Meeting_Task> oModelListFilter;
    private Context mContext;
    private Filter oFilter;
    private MeetingTaskAdapter.ItemClickListener clickListener;
    private MeetingTaskAdapter.StatusClickListener statusClickListener;
    SharedValue shared;
    public MeetingTaskAdapter(Context mContext, List<HVI_Meeting_Task> oModelList) {
        this.oModelList = oModelList;
        // Both fields start as the same list object, so add and update before any search change
        // the list kept for resetting as well; remove always does.
        this.oModelListFilter = oModelList;
        this.mContext = mContext;
        shared = new SharedValue(mContext);
    }
    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.meeting_task_row, parent, false);
        return new MyViewHolder(itemView);
    }
    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        holder.bind(oModelList.get(position));
    }
    public HVI_Meeting_Task getItem(int position) {
        return oModelList.get(position);
    }
    /**
     * Positions refer to the list being shown; while filtered the row is removed from the full
     * list too.
     */
    public void removeItem(int position) {
        HVI_Meeting_Task removed = oModelList.remove(position);
        // When no filter is active both fields are the same list, so the row is already gone and a
        // second removal is skipped.
        if (oModelList != oModelListFilter) oModelListFilter.remove(removed);
        notifyItemRemoved(position);
    }
    /**
     * Appends to the displayed list and redraws every row instead of notifying a single insertion.
     */
    public void addItem(HVI_Meeting_Task hviWorkorder) {
        oModelList.add(hviWorkorder);
        notifyDataSetChanged();
    }

    public void updateItem(int position, HVI_Meeting_Task hviWorkorder) {
        oModelList.set(position, hviWorkorder);
        // The task is passed as a change payload, but only the two-argument onBindViewHolder is
        // overridden, so the row is fully rebound.
        notifyItemChanged(position, hviWorkorder);
    }
    @Override
    public int getItemCount() {
        return oModelList.size();
    }
    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv1, tv2, tv3, tv5, tv6, tv7;
        Chip chip_status;
        MyViewHolder(View view) {
            super(view);
            tv1 = view.findViewById(R.id.tv1);
            tv2 = view.findViewById(R.id.tv2);
            tv3 = view.findViewById(R.id.tv3);
            tv5 = view.findViewById(R.id.tv5);
            tv6 = view.findViewById(R.id.tv6);
            tv7 = view.findViewById(R.id.tv7);
            chip_status = view.findViewById(R.id.chip_status);
        }
        void bind(HVI_Meeting_Task hviWorkorder) {
            tv1.setText(hviWorkorder.getTask_name());
            tv2.setText(hviWorkorder.getAssigned());
            tv5.setText(hviWorkorder.getRemark());
            tv6.setText(hviWorkorder.getWorkorder());
            tv7.setText(hviWorkorder.getCreated_date());
            String status = hviWorkorder.getStatus();
            // A missing status is treated as "1", so it gets the same open label and grey colour
            // as status 1.
            if(status == null) status = "1";
            if(status.equals("1")) {
                chip_status.setText(mContext.getString(R.string.open));
                chip_status.setChipBackgroundColor(ColorStateList.valueOf(mContext.getResources().getColor(R.color.grey75)));
            } else if(status.equals("2")) {
                chip_status.setText(mContext.getString(R.string.in_progress));
                chip_status.setChipBackgroundColor(ColorStateList.valueOf(mContext.getResources().getColor(R.color.green_lite)));
            } else if(status.equals("3")) {
                chip_status.setText(mContext.getString(R.string.completed));
                chip_status.setChipBackgroundColor(ColorStateList.valueOf(mContext.getResources().getColor(R.color.blue_lite)));
            } else {
                chip_status.setText(mContext.getString(R.string.open));
                chip_status.setChipBackgroundColor(ColorStateList.valueOf(mContext.getResources().getColor(R.color.grey75)));
            }
            tv3.setText(hviWorkorder.getDue_date());
            // Listeners are set again on every bind. getAdapterPosition is read at tap time, so
            // the position stays correct after rows above were removed.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickListener != null) {
                        clickListener.onClick(view, getAdapterPosition());
                    }
                }
            });
            // Taps on tv6 go to the status listener, separate from the row-wide click listener.
            tv6.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (statusClickListener != null) {
                        statusClickListener.onClick(view, getAdapterPosition());
                    }
                }
            });
        }
    }
    public void setStatusClickListener(MeetingTaskAdapter.StatusClickListener clickListener) {
        this.statusClickListener = clickListener;
    }
    public void setClickListener(MeetingTaskAdapter.ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }
    public interface ItemClickListener {
        void onClick(View view, int position);
    }
    public interface StatusClickListener {
        void onClick(View view, int position);
    }
    public Filter getFilter() {
        // One Filter instance is created on first use and reused by later searches.
        if(oFilter == null) {
            oFilter = new seaerchFilter();
        }
        return oFilter;
    }
    private class seaerchFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            FilterResults results = new FilterResults();
            // A null or empty query returns the full list object itself, not a copy, so clearing
            // the search shows every task again.
            if (charSequence != null && charSequence.length() != 0) {
                List<HVI_Meeting_Task> filterList = new ArrayList<>();
                // Searches the full list, so every search is matched against all tasks.
                for (HVI_Meeting_Task model : oModelListFilter) {
                    // Matching is case-insensitive by upper-casing both sides. For example, a
                    // query "ab" matches a task name "Cab check". The else-if chain checks task
                    // name, vehicle name, vehicle number and assignee in turn, so each task is
                    // added at most once.
                    if (model.getTask_name().toUpperCase().contains(charSequence.toString().toUpperCase())) {
                        filterList.add(model);
                    } else if (model.getVehicle_name() != null && model.getVehicle_name().toUpperCase().contains(charSequence.toString().toUpperCase())) {
                        filterList.add(model);
                    } else if (model.getVehicle_number() != null && model.getVehicle_number().toUpperCase().contains(charSequence.toString().toUpperCase())) {
                        filterList.add(model);
                    } else if (model.getAssigned() != null && model.getAssigned().toUpperCase().contains(charSequence.toString().toUpperCase())) {
                        filterList.add(model);
                    }
                }
                results.count = filterList.size();
                results.values = filterList;
            } else {
                results.count = oModelListFilter.size();
                results.values = oModelListFilter;
            }
            return results;
        }
        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            if (filterResults.count == 0) {
                // The displayed list is replaced by the filter result and all rows are redrawn.
                oModelList = (List<HVI_Meeting_Task>) filterResults.values;
                notifyDataSetChanged();
            } else {
                oModelList = (List<HVI_Meeting_Task>) filterResults.values;
                notifyDataSetChanged();
            }
        }
    }
    /**
     * Points the display back at the full list without redrawing; the caller is expected to run a
     * filter right after, which then redraws.
     */
    public void resetData() {
        oModelList = oModelListFilter;
    }
}
