/*
 * Binds DVIR inspection reports into RecyclerView rows and lets the list be searched.
 * onBindViewHolder reads one report from the shown list. From it the row gets a fault count from
 * the caret-separated fail field and a corrective-action chip, taken either from linked TaskDB
 * tasks or from the report's own corrective_action code. A cloud icon marks reports not yet
 * uploaded. Row and icon taps go to an ItemClickListener with the adapter position. The search
 * filter builds a new list from the original and swaps it in on publish, so getItem, getItemCount
 * and removeItem work on whatever list the last search published.
 */
package com.sylanex.hvi.dvir_inspection;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;
import com.sylanex.hvi.R;
import com.sylanex.hvi.database.wo_database.TaskDB;
import com.sylanex.hvi.workorder.task.HVI_WO_Task;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter for DVIR inspection reports. It keeps two list references:
 * transactionalListOrg is the list given to the constructor, and transactionalList is what is
 * currently shown, which the filter replaces. Both start as the same object, so addItem also
 * changes the original until a filter result is published; removeItem always does.
 */
public class DVIRAdapter extends RecyclerView.Adapter <DVIRAdapter.MyViewHolder> implements Filterable {
    /**
     * Receives taps on the whole row and on the action icon; while it is null, taps do nothing.
     */
    private ItemClickListener clickListener;
    private StatusClickListener statusClickListener;
    private Context mContext;
    private List<DVIR_Inspection> transactionalList;
    private List<DVIR_Inspection> transactionalListOrg;
    /**
     * Caller-chosen mode; the value 2 switches the action icon to a checkbox drawable when each
     * holder is built.
     */
    private int source;
    /**
     * Created on the first getFilter call and reused by every later call.
     */
    private Filter transactionalFilter;


    /**
     * Non-static so its constructor and click handlers can read the adapter's source, mContext and
     * clickListener; the listener is read at tap time, so setting it after rows exist still takes
     * effect.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv_vehicle;
        TextView tv_date;
        TextView tv_inspector;
        TextView tv_report_number;
        TextView tv_workorder;
        LinearLayout workorder_ly;
        LinearLayout action_layout;
        Chip chip_action;
        Chip chip_breakdown;
        ImageView cloud;
        TextView fault_count;
        ImageView action;

        MyViewHolder(@NonNull View view) {
            super(view);
            tv_vehicle = view.findViewById(R.id.tv_vehicle);
            tv_date = view.findViewById(R.id.tv_date);
            tv_inspector = view.findViewById(R.id.tv_inspector);
            tv_report_number = view.findViewById(R.id.tv_report_number);
            tv_workorder = view.findViewById(R.id.tv_workorder);
            workorder_ly = view.findViewById(R.id.workorder_ly);
            action_layout = view.findViewById(R.id.action_layout);
            chip_action = view.findViewById(R.id.chip_action);
            chip_breakdown = view.findViewById(R.id.chip_breakdown);
            cloud = view.findViewById(R.id.cloud);
            fault_count = view.findViewById(R.id.fault_count);
            action = view.findViewById(R.id.action);
            // With source 2 the action icon shows the checkbox drawable instead of the layout's
            // own icon.
            if (source == 2) {
                action.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_checkbox_select));
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (clickListener != null) {
                            // getAdapterPosition is read at tap time, so it reflects removals made
                            // since binding; it can be RecyclerView.NO_POSITION (-1) while a
                            // layout change is pending.
                            clickListener.onClick(view, getAdapterPosition());
                        }
                    }
                });
            }
            action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickListener != null) {
                        clickListener.onClick(view, getAdapterPosition());
                    }
                }
            });

            // Set for every source, so a tap anywhere on the row reaches clickListener with the
            // same arguments as a tap on the icon.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickListener != null) {
                        clickListener.onClick(view, getAdapterPosition());
                    }
                }
            });

        }
    }

    /**
     * Keeps the caller's list by reference as both the original and the shown list, so changes the
     * caller later makes to that list appear here after a notify.
     */
    public DVIRAdapter(Context mContext, List<DVIR_Inspection> transactionalList, int source) {
        this.mContext = mContext;
        this.transactionalListOrg = transactionalList;
        this.source = source;
        this.transactionalList = transactionalList;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {

        // attachToRoot is false because RecyclerView attaches the row view itself.
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.report_row, viewGroup, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
        // Reads from the shown list, which after a search is the filtered list rather than the
        // caller's list.
        final DVIR_Inspection assetInspectionReport = getItem(position);
        holder.tv_report_number.setText("" + assetInspectionReport.getReport_number());
        holder.tv_vehicle.setText(assetInspectionReport.getVehicle_number() + " - " + assetInspectionReport.getVehicle_name());
        holder.tv_inspector.setText("" + assetInspectionReport.getInspector());
        holder.tv_date.setText("" + assetInspectionReport.getInspection_date());
        // vehicle_status is compared with the localized breakdown string, so the chip appears only
        // when the stored text equals that resource exactly.
        if (assetInspectionReport.getVehicle_status().equals(mContext.getString(R.string.breakdown))) {
            holder.chip_breakdown.setVisibility(View.VISIBLE);
        } else {
            holder.chip_breakdown.setVisibility(View.GONE);
        }

        String Fail = assetInspectionReport.getFail();
        // Faults are counted as parts minus one, so "x^y^z" splits into 3 parts and gives 2
        // faults. A null fail gives 0 parts and -1, which falls into the zero branch.
        String[] result = Fail == null ? new String[0] : Fail.split("\\^");
        int failcount = result.length - 1;

        // With no faults the action row and chip are hidden, but the chip text and color below are
        // still set for the row.
        if (failcount > 0) {
            holder.fault_count.setText("" + failcount);
            holder.fault_count.setTextColor(ColorStateList.valueOf(mContext.getResources().getColor(R.color.red_lite)));
            holder.action_layout.setVisibility(View.VISIBLE);
            holder.chip_action.setVisibility(View.VISIBLE);
        } else {
            holder.fault_count.setText("0");
            holder.fault_count.setTextColor(ColorStateList.valueOf(mContext.getResources().getColor(R.color.darkgreen)));
            holder.action_layout.setVisibility(View.GONE);
            holder.chip_action.setVisibility(View.GONE);
        }

        String action_source = assetInspectionReport.getAction_source();
        // A non-null action_source other than "0" means the status comes from linked work-order
        // tasks; otherwise the report's corrective_action code decides it.
        if (action_source != null && !action_source.equals("0")) {
            // A new TaskDB is built and taskSync is called on every bind of such a row, before the
            // tasks linked to this report's id are read.
            TaskDB taskDB = new TaskDB(mContext);
            taskDB.taskSync();
            List<HVI_WO_Task> task_list = taskDB.getTaskWOListByInspetion(assetInspectionReport.getmId());

            if (task_list.size() > 0) {
                int taken = 0;
                int non_taken = 0;

                for (int itr = 0; itr < task_list.size(); itr++) {
                    String task_status = task_list.get(itr).getTask_status();
                    // Status "4" or "7" counts as taken and every other value as not taken. For
                    // example, statuses 4, 2 and 7 give taken 2 and non_taken 1, which shows the
                    // partially chip.
                    if (task_status.equals("4") || task_status.equals("7")) {
                        taken++;
                    } else {
                        non_taken++;
                    }
                }

                // All tasks not taken shows not taken, all taken shows taken, and a mix shows
                // partially. When the task list is empty, the chip shows not taken.
                if (task_list.size() == non_taken) {
                    holder.chip_action.setText(mContext.getString(R.string.not_taken));
                    holder.chip_action.setChipBackgroundColor(ColorStateList.valueOf(mContext.getResources().getColor(R.color.red_lite)));
                } else {
                    if (task_list.size() == taken) {
                        holder.chip_action.setText(mContext.getString(R.string.taken));
                        holder.chip_action.setChipBackgroundColor(ColorStateList.valueOf(mContext.getResources().getColor(R.color.green_lite)));
                    } else {
                        holder.chip_action.setText(mContext.getString(R.string.partially));
                        holder.chip_action.setChipBackgroundColor(ColorStateList.valueOf(mContext.getResources().getColor(R.color.yellow_lite)));
                    }
                }
            } else {
                holder.chip_action.setText(mContext.getString(R.string.not_taken));
                holder.chip_action.setChipBackgroundColor(ColorStateList.valueOf(mContext.getResources().getColor(R.color.red_lite)));
            }

        } else {
            // Code "1" shows taken, "2" partially, "3" not applicable, and any other value, null
            // or empty shows not taken.
            String status = assetInspectionReport.getCorrective_action();
            if (status != null && !status.equals("")) {
                if (status.equals("1")) {
                    holder.chip_action.setText(mContext.getString(R.string.taken));
                    holder.chip_action.setChipBackgroundColor(ColorStateList.valueOf(mContext.getResources().getColor(R.color.green_lite)));
                } else if (status.equals("2")) {
                    holder.chip_action.setText(mContext.getString(R.string.partially));
                    holder.chip_action.setChipBackgroundColor(ColorStateList.valueOf(mContext.getResources().getColor(R.color.yellow_lite)));
                } else if (status.equals("3")) {
                    holder.chip_action.setText(mContext.getString(R.string.na));
                    holder.chip_action.setChipBackgroundColor(ColorStateList.valueOf(mContext.getResources().getColor(R.color.grey_lite)));
                } else {
                    holder.chip_action.setText(mContext.getString(R.string.not_taken));
                    holder.chip_action.setChipBackgroundColor(ColorStateList.valueOf(mContext.getResources().getColor(R.color.red_lite)));
                }
            } else {
                holder.chip_action.setText(mContext.getString(R.string.not_taken));
                holder.chip_action.setChipBackgroundColor(ColorStateList.valueOf(mContext.getResources().getColor(R.color.red_lite)));
            }
        }

        // Concatenating with "" turns a null uploaded value into the text "null", so only a value
        // that prints as "0" shows the cloud-off icon.
        String upload_status = "" + assetInspectionReport.getUploaded();
        if (upload_status.equals("0")) {
            holder.cloud.setVisibility(View.VISIBLE);
            holder.cloud.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_file_cloud_off));
        } else {
            holder.cloud.setVisibility(View.GONE);
        }

    }

    public DVIR_Inspection getItem(int position) {
        return transactionalList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids come from the report's hashCode, so they follow whatever equals and hashCode
        // DVIR_Inspection defines.
        return transactionalList.get(position).hashCode();
    }

    @Override
    public int getItemCount() {
        return transactionalList.size();
    }

    /**
     * Removes by position from the shown list; while a search is active it also removes the same
     * report from the original list by equals, so clearing the search does not bring it back.
     */
    public void removeItem(int position) {
        DVIR_Inspection removed = transactionalList.remove(position);
        if (transactionalList != transactionalListOrg) transactionalListOrg.remove(removed);
        notifyItemRemoved(position);
    }

    public void addItem(DVIR_Inspection assetInspectionReport) {
        // Adds only to the shown list: before any search that is also the original, but after a
        // search the new report is absent from later search results.
        transactionalList.add(assetInspectionReport);
        // A full refresh is sent rather than an insert notification, so every visible row is
        // rebound.
        notifyDataSetChanged();
    }

    public void setClickListener(ItemClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

    public void setStatusClickListener(StatusClickListener statusClickListener) {
        this.statusClickListener = statusClickListener;
    }

    /**
     * Points the shown list back at the original without notifying, so the caller must send a
     * notify for the view to change.
     */
    public void resetData() {
        transactionalList = transactionalListOrg;
    }

    @Override
    public Filter getFilter() {
        if (transactionalFilter == null) {
            transactionalFilter = new DvirFilter();
        }

        return transactionalFilter;
    }

    public interface ItemClickListener {
        void onClick(View view, int position);
    }

    public interface StatusClickListener {
        void onClick(View view, int position);
    }

    private class DvirFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            // Filtering searches transactionalListOrg, the original list, so every query is
            // matched against all items. An empty or null constraint restores the
            // original list instead.
            if (constraint != null && constraint.length() != 0) { // Someone acutally typed something
                List<DVIR_Inspection> tempList = new ArrayList<>(); // saves the items macthing the constraint
                for (DVIR_Inspection inspection : transactionalListOrg) {
                    // Matching is a case-insensitive substring test over report number, vehicle
                    // name, vehicle number, vehicle status and inspector, and the else-if chain
                    // adds each report at most once. For example, "tr" matches vehicle name "Truck
                    // 12" because "TRUCK 12" contains "TR".
                    if (inspection.getReport_number().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        tempList.add(inspection);
                    } else if (inspection.getVehicle_name().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        tempList.add(inspection);
                    } else if (inspection.getVehicle_number().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        tempList.add(inspection);
                    } else if (inspection.getVehicle_status().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        tempList.add(inspection);
                    } else if (inspection.getInspector().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        tempList.add(inspection);
                    }
                }
                filterResults.count = tempList.size();
                filterResults.values = tempList;
            } else {
                filterResults.count = transactionalListOrg.size();
                filterResults.values = transactionalListOrg;
            }

            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            if (results.count == 0) {
                Toast.makeText(mContext, R.string.NoResultFound, Toast.LENGTH_SHORT).show();
                transactionalList = (List<DVIR_Inspection>) results.values;
                notifyDataSetChanged();
            } else {
                transactionalList = (List<DVIR_Inspection>) results.values;
                notifyDataSetChanged();
            }
        }
    }
}
