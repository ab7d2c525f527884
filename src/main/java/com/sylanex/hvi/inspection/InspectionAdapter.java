/*
 * Shows inspection reports as rows in a RecyclerView and lets them be searched. Two list
 * references are kept: inspectionList is what rows are bound from and counted by, while
 * inspectionListFilter holds every report. A search builds a new list from the full one and swaps
 * it into inspectionList, and resetData points the shown list back at the full one. Each row shows
 * vehicle, date, inspector and report number, an optional work-order line, a fault count with an
 * action chip, an upload marker and a breakdown chip. Clicks in a row reach the item or status
 * listener with the row's adapter position.
 */
package com.sylanex.hvi.inspection;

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

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;
import com.sylanex.hvi.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Filterable lets a search box call getFilter().filter(query); the result arrives in
 * publishResults, which replaces the shown list.
 */
public class InspectionAdapter extends RecyclerView.Adapter<InspectionAdapter.MyViewHolder> implements Filterable {


    private ItemClickListener clickListener;
    private StatusClickListener statusClickListener;
    /**
     * Rows are bound and counted from this list; after a non-empty search it is the filtered copy.
     */
    private List<HVI_Dashboard> inspectionList;
    /**
     * Holds every report; searches read from it and never reassign it.
     */
    private List<HVI_Dashboard> inspectionListFilter;
    /**
     * Created on the first getFilter call and reused for every later query.
     */
    private Filter oFilter;
    /**
     * Set by the caller; the value 2 switches each row's action icon to a checkbox drawable.
     */
    private int source;
    /**
     * Used for colours, strings and drawables both when binding and when holders are built.
     */
    private Context mContext;

    /**
     * Both lists start as the same object, so addItem before any filtering also changes the full
     * list; removeItem always does.
     */
    public InspectionAdapter(Context mContext,List<HVI_Dashboard> workList, int source) {
        this.inspectionList = workList;
        this.inspectionListFilter = workList;
        this.source = source;
        this.mContext = mContext;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.report_row, parent, false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Reads the shown list, so while a search is active the position refers to the filtered
        // order.
        HVI_Dashboard inspection = inspectionList.get(position);

        holder.tv_vehicle.setText(inspection.getVehicleSerial()+" - "+inspection.getVehicleName());
        // Appending "" makes the argument a String whatever the getter returns, and a null value
        // shows as the text "null".
        holder.tv_date.setText(inspection.getInspection_date()+"");
        holder.tv_inspector.setText(inspection.getInspector()+"");
        holder.tv_report_number.setText(inspection.getReport_no()+"");

        // Shown only for a non-null, non-empty work order; otherwise the layout is hidden so a
        // recycled row doesn't keep a previous report's work order.
        if(inspection.getWorkorder()!=null && !inspection.getWorkorder().equals("")) {
            holder.workorder_ly.setVisibility(View.VISIBLE);
            // Several work orders arrive joined by "^"; for example "W1^W2" is shown as "W1, W2".
            String wo = inspection.getWorkorder().replace("^",", ");
            holder.tv_workorder.setText(wo);
        }else{
            holder.workorder_ly.setVisibility(View.GONE);
        }

        String temprepair = inspection.getRepair();
        String tempreplace = inspection.getReplace();

        String[] repairarray = new String[1];
        String[] replacearray = new String[1];

        if(temprepair!=null) {
            // The caret is escaped because split takes a regex, where a bare ^ anchors the start
            // of input; split also drops trailing empty pieces, so "a^b^" gives two pieces, the
            // same as "a^b", and "" gives one.
            repairarray = temprepair.split("\\^");
        }
        if(tempreplace!=null) {
            replacearray = tempreplace.split("\\^");
        }
        // Each "^"-joined field is counted as its piece count minus one, so "a^b^" gives 2 and "a"
        // gives 0. A null field keeps a one-slot array and counts 0.
        int total_fault = repairarray.length - 1 + replacearray.length - 1;
        // Example: repair "a^b^c" has 3 pieces and replace "d" has 1, so the total is 2 + 0 = 2,
        // shown in red with the action area and chip visible; a total of 0 shows in green with
        // both hidden.
        if(total_fault>0) {
            holder.fault_count.setText("" + total_fault);
            holder.fault_count.setTextColor(ColorStateList.valueOf(mContext.getResources().getColor(R.color.red_lite)));
            holder.action_layout.setVisibility(View.VISIBLE);
            holder.chip_action.setVisibility(View.VISIBLE);
        }
        else{
            holder.fault_count.setText("0");
            holder.fault_count.setTextColor(ColorStateList.valueOf(mContext.getResources().getColor(R.color.darkgreen)));
            holder.action_layout.setVisibility(View.GONE);
            holder.chip_action.setVisibility(View.GONE);
        }

        inspection.getAction_source();
        // Only the value "1" marks the action as taken with a green chip; null, empty or any other
        // value shows the not-taken label on a red chip.
        String ACTION_STATUS = inspection.getAction_status();
        if(ACTION_STATUS == null || ACTION_STATUS.equals("")){
            holder.chip_action.setText(mContext.getString(R.string.not_taken));
            holder.chip_action.setChipBackgroundColor(ColorStateList.valueOf(mContext.getResources().getColor(R.color.red_lite)));
        }
        else{
            if(ACTION_STATUS.equals("1")){
                holder.chip_action.setText(mContext.getString(R.string.taken));
                holder.chip_action.setChipBackgroundColor(ColorStateList.valueOf(mContext.getResources().getColor(R.color.green_lite)));
            }
            else{
                holder.chip_action.setText(mContext.getString(R.string.not_taken));
                holder.chip_action.setChipBackgroundColor(ColorStateList.valueOf(mContext.getResources().getColor(R.color.red_lite)));
            }
        }



        String uploaded_status = inspection.getUploaded();
        // Appending "" lets a null status compare as "null" without throwing; only an exact "0"
        // shows the cloud-off icon, and anything else hides it.
        if((uploaded_status+"").equals("0")) {
            holder.cloud.setVisibility(View.VISIBLE);
            holder.cloud.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_file_cloud_off));
        }else{
            holder.cloud.setVisibility(View.GONE);
        }

        String status = inspection.getVehicle_status();
        // The stored status is compared with the breakdown string from resources, so the chip
        // appears only when the status matches that text for the current locale.
        if((status+"").equals(mContext.getString(R.string.breakdown)))
            holder.chip_breakdown.setVisibility(View.VISIBLE);
        else
            holder.chip_breakdown.setVisibility(View.GONE);

    }

    @Override
    public int getItemCount() {
        // Counts the shown list, which after a search is the filtered result.
        return inspectionList.size();
    }

    /**
     * Removes from the list currently shown and, when that is a filtered copy, from the full list.
     */
    public void removeItem(int position) {
        HVI_Dashboard removed = inspectionList.remove(position);
        // remove(Object) drops the first element equal to the removed report from the full list.
        if (inspectionListFilter != inspectionList) inspectionListFilter.remove(removed);
        // notify the item removed by position
        // to perform recycler view delete animations
        // NOTE: don't call notifyDataSetChanged()
        notifyItemRemoved(position);
    }

    /**
     * Appends to the shown list only; while a search result is shown, the full list doesn't get
     * the report, so the next query or resetData won't include it.
     */
    public void addItem(HVI_Dashboard report) {
        inspectionList.add(report);
        // notify data changed to display newly added row
        notifyDataSetChanged();
    }

    /**
     * The position indexes the shown list, so during a search it follows the filtered order.
     */
    public HVI_Dashboard getItem(int position){
        return inspectionList.get(position);
    }


    /**
     * Receives the clicked view and its adapter position for clicks on the row, the action icon
     * and the action chip.
     */
    public interface ItemClickListener {
        void onClick(View view, int position);
    }

    /**
     * Receives clicks on the work-order text only.
     */
    public interface StatusClickListener {
        void onClick(View view, int position);
    }

    public void setClickListener(ItemClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

    public void setStatusClickListener(StatusClickListener listener) {
        this.statusClickListener = listener;
    }

    /**
     * Inner (non-static) class, so its listeners can read source, mContext and the adapter's
     * listener fields.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv_vehicle, tv_date, tv_inspector,tv_report_number,tv_workorder;
        TextView fault_count;
        Chip chip_action,chip_breakdown;
        LinearLayout action_layout,workorder_ly;
        ImageView action,cloud;
        MyViewHolder(View view) {
            super(view);
            tv_vehicle =  view.findViewById(R.id.tv_vehicle);
            tv_date =  view.findViewById(R.id.tv_date);
            tv_inspector =  view.findViewById(R.id.tv_inspector);
            tv_report_number =  view.findViewById(R.id.tv_report_number);
            tv_workorder =  view.findViewById(R.id.tv_workorder);

            workorder_ly =  view.findViewById(R.id.workorder_ly);
            action_layout =  view.findViewById(R.id.action_layout);
            chip_action =  view.findViewById(R.id.chip_action);
            chip_breakdown =  view.findViewById(R.id.chip_breakdown);
            cloud =  view.findViewById(R.id.cloud);
            fault_count =  view.findViewById(R.id.fault_count);
            action = view.findViewById(R.id.action);

            // With source 2 the action icon shows a checkbox drawable.
            if(source==2){
                action.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_checkbox_select));

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The listener field is read at click time, so a listener set after rows
                        // are built still gets the clicks.
                        if (clickListener != null) {
                            clickListener.onClick(view, getAdapterPosition());
                        }
                    }
                });
            }
            action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickListener != null) {
                        // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while a row's
                        // change is still pending, and that value is passed on unchanged.
                        clickListener.onClick(view, getAdapterPosition());
                    }
                }
            });

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickListener != null) {
                        clickListener.onClick(view, getAdapterPosition());
                    }
                }
            });

            chip_action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickListener != null) {
                        clickListener.onClick(view, getAdapterPosition());
                    }
                }
            });

            // Work-order text clicks go to the status listener rather than the item listener.
            tv_workorder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (statusClickListener != null) {
                        statusClickListener.onClick(view, getAdapterPosition());
                    }
                }
            });

        }
    }

    /**
     * Points the shown list back at the full list without calling any notify method, so rows keep
     * showing the old list until the adapter is notified.
     */
    public void resetData(){inspectionList = inspectionListFilter;}

    @Override
    public Filter getFilter() {
        // Lazily built, so all queries share one filter object.
        if(oFilter  == null)
            oFilter = new seaerchFilter();
        return oFilter;
    }

    private class seaerchFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            FilterResults oReturn= new FilterResults();
            // A null or empty query returns the full list object itself rather than a copy.
            if(charSequence!=null && charSequence.length()!=0){
                List<HVI_Dashboard> oList = new ArrayList<>();
                // Searches the full list, so every query sees every report.
                for(HVI_Dashboard single:inspectionListFilter ){

                    // Case-insensitive substring match over report number, vehicle name, serial,
                    // status and then inspector; the else-if chain adds each report at most once,
                    // e.g. query "ab" matches report number "XAB-1".
                    if(single.getReport_no().toUpperCase().contains(charSequence.toString().toUpperCase()))
                        oList.add(single);
                    else if(single.getVehicleName().toUpperCase().contains(charSequence.toString().toUpperCase()))
                        oList.add(single);
                    else if(single.getVehicleSerial().toUpperCase().contains(charSequence.toString().toUpperCase()))
                        oList.add(single);
                    else if(single.getVehicle_status().toUpperCase().contains(charSequence.toString().toUpperCase()))
                        oList.add(single);
                    else if(single.getInspector()!=null && single.getInspector().toUpperCase().contains(charSequence.toString().toUpperCase()))
                        oList.add(single);
                }
                oReturn.values=oList;
                oReturn.count=oList.size();
            }else{
                oReturn.values=inspectionListFilter;
                oReturn.count=inspectionListFilter.size();
            }
            return oReturn;
        }
        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // Filter runs performFiltering on a worker thread and this method on the UI thread;
            // either branch makes the result the shown list, which for an empty query is the full
            // list itself.
            if(filterResults.count == 0)
                inspectionList=(List<HVI_Dashboard>) filterResults.values;
            else
                inspectionList=(List<HVI_Dashboard>) filterResults.values;
            // A full refresh is needed because any row may differ after the list is swapped.
            notifyDataSetChanged();
        }

    }


}
