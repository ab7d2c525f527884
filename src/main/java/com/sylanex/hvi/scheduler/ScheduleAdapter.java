/*
 * Binds maintenance schedules to rows of the schedule_row layout and filters them by text search.
 * Each row shows the schedule id and title, the vehicle, the interval, the last service (or, in
 * completed mode, the completion), a status chip and a due chip. Three listeners report taps with
 * the row's position: the action icon (ItemClickListener), the create-work-order button
 * (StatusClickListener) and the linked work order button (WOClickListener). scheduleModelList is
 * what the rows show and scheduleModelListFilter the list the adapter was built with; filtering
 * swaps a matching list into scheduleModelList and resetData puts the full one back.
 */
package com.sylanex.hvi.scheduler;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.Chip;
import com.sylanex.hvi.R;

import java.util.ArrayList;
import java.util.List;

public class ScheduleAdapter extends RecyclerView.Adapter<ScheduleAdapter.MyViewHolder> implements Filterable {

    /**
     * Both fields start as the same list object; removeItem tells whether a filter is active by
     * comparing the two references, and an empty search makes them the same object again.
     */
    private List<HVI_Schedule> scheduleModelList, scheduleModelListFilter;
    private Context mContext;
    /**
     * Built on the first getFilter call and reused afterwards, so every search goes through the
     * one ScheduleFilter instance.
     */
    private Filter oFilter;
    private ItemClickListener clickListener;
    private StatusClickListener statusClickListener;
    private WOClickListener woClickListener;
    /**
     * 1 for the running and upcoming lists (the create-work-order button is offered while no work
     * order is linked), 2 for the completed list (completion details, no create button).
     */
    private int mode;
    /**
     * Labels for duration_unit "1" to "4", as AddUpdateSchedule's duration buttons store them.
     */
    private static final String[] DURATION_UNIT = {"day(s)", "week(s)", "month(s)", "year(s)"};

    /**
     * The given list is stored, not copied, in both fields, so removeItem also removes from the
     * caller's list.
     */
    public ScheduleAdapter(Context mContext, List<HVI_Schedule> scheduleModelList, int mode) {
        this.scheduleModelList = scheduleModelList;
        this.scheduleModelListFilter = scheduleModelList;
        this.mContext = mContext;
        this.mode = mode;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.schedule_row, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // position indexes the list currently shown, which is the filtered one while a search is
        // active.
        HVI_Schedule model = scheduleModelList.get(position);
        // A missing meter unit becomes an empty string, so the texts below never show "null" after
        // a reading.
        String unit = model.getVehicle_meter_unit() != null ? model.getVehicle_meter_unit() : "";

        holder.tv1.setText(model.getSchedule_id());
        holder.tv2.setText(model.getSchedule_title());
        holder.tv3.setText(model.getVehicle_number() + " - " + model.getVehicle_name());
        holder.tv4.setText(intervalText(model, unit));

        String workorder_number = model.getWorkorder_number();
        // A work order counts as linked only when its number is neither null nor empty; this flag
        // drives both the create and the view buttons.
        boolean linked = workorder_number != null && !workorder_number.isEmpty();

        // mode is fixed for the adapter's lifetime, so every row of one adapter takes the same
        // branch.
        if (mode == 2) {
            holder.tv5.setText(mContext.getString(R.string.completion_date) + " : " + value(model.getCompletion_date())
                    + "  " + value(model.getCompletion_mile()) + " " + unit);
            holder.chip_status.setText(R.string.completed);
            holder.chip_status.setChipBackgroundColor(ContextCompat.getColorStateList(mContext, R.color.blue_lite));
            holder.chip_due.setVisibility(View.GONE);
            holder.create_wo.setVisibility(View.GONE);
        } else {
            holder.tv5.setText("Last service : " + value(model.getLast_service_date())
                    + "  " + value(model.getLast_service_reading()) + " " + unit);
            // Status "1" is active; anything else is shown as inactive.
            if ("1".equals(model.getStatus())) {
                holder.chip_status.setText(R.string.active);
                holder.chip_status.setChipBackgroundColor(ContextCompat.getColorStateList(mContext, R.color.green_lite));
            } else {
                holder.chip_status.setText(R.string.inactive);
                holder.chip_status.setChipBackgroundColor(ContextCompat.getColorStateList(mContext, R.color.grey_lite));
            }
            // The due flag wins over the due-soon flag when both are set.
            if ("1".equals(model.getDue_flag())) {
                // Every branch sets the chip's visibility itself because holders are recycled: a
                // holder last bound to a due row would otherwise keep its chip visible on a row
                // with neither flag.
                holder.chip_due.setVisibility(View.VISIBLE);
                holder.chip_due.setText("Due");
                holder.chip_due.setChipBackgroundColor(ContextCompat.getColorStateList(mContext, R.color.red_lite));
            } else if ("1".equals(model.getDue_soon_flag())) {
                holder.chip_due.setVisibility(View.VISIBLE);
                holder.chip_due.setText("Due soon");
                holder.chip_due.setChipBackgroundColor(ContextCompat.getColorStateList(mContext, R.color.yellow_lite));
            } else {
                holder.chip_due.setVisibility(View.GONE);
            }
            // A work order can be created only while none is linked to this cycle.
            holder.create_wo.setVisibility(linked ? View.GONE : View.VISIBLE);
        }

        // Unlike the create button, the link to an existing work order appears in both modes, and
        // its text is the work order number itself.
        if (linked) {
            holder.view_wo.setVisibility(View.VISIBLE);
            holder.view_wo.setText(workorder_number);
        } else {
            holder.view_wo.setVisibility(View.GONE);
        }
    }

    /**
     * interval_type "1" is by meter reading, "2" by time and anything else both. A one-time
     * schedule (repeat_type other than "1") shows its on_date instead of a duration.
     */
    private String intervalText(HVI_Schedule model, String unit) {
        // A null interval_type becomes an empty string, which falls through to the combined
        // reading and time text.
        String interval_type = value(model.getInterval_type());
        String reading = mContext.getString(R.string.every) + " " + value(model.getInterval_reading()) + " " + unit;
        String time;
        if ("1".equals(model.getRepeat_type())) {
            String duration_unit = "";
            try {
                // For example duration_unit "3" gives index 2 and "month(s)"; a null, non-numeric,
                // "0" or "5" value throws, and the catch leaves the label empty.
                duration_unit = DURATION_UNIT[Integer.parseInt(model.getDuration_unit()) - 1];
            } catch (Exception e) {
                duration_unit = "";
            }
            time = mContext.getString(R.string.every) + " " + value(model.getInterval_duration()) + " " + duration_unit;
        } else {
            time = mContext.getString(R.string.due_date) + " : " + value(model.getOn_date());
        }
        if (interval_type.equals("1")) {
            return reading;
        } else if (interval_type.equals("2")) {
            return time;
        }
        // For any other type the result joins both parts, for example the every text with "5000
        // km", then " / ", then the every text with "6 month(s)".
        return reading + " / " + time;
    }

    private String value(String s) {
        return s != null ? s : "";
    }

    @Override
    public int getItemCount() {
        // Returns 0 rather than failing when the adapter was built with a null list.
        if (scheduleModelList != null) {
            return scheduleModelList.size();
        }
        return 0;
    }

    /**
     * Each holder wires its three buttons once, at creation; the click handlers read the adapter's
     * listener fields at tap time, so listeners set after rows exist still receive taps.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv1, tv2, tv3, tv4, tv5;
        Chip chip_status, chip_due;
        MaterialButton create_wo, view_wo;
        ImageView action;

        MyViewHolder(View view) {
            super(view);
            tv1 = view.findViewById(R.id.tv1);
            tv2 = view.findViewById(R.id.tv2);
            tv3 = view.findViewById(R.id.tv3);
            tv4 = view.findViewById(R.id.tv4);
            tv5 = view.findViewById(R.id.tv5);
            chip_status = view.findViewById(R.id.chip_status);
            chip_due = view.findViewById(R.id.chip_due);
            create_wo = view.findViewById(R.id.create_wo);
            view_wo = view.findViewById(R.id.view_wo);
            action = view.findViewById(R.id.action);

            action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickListener != null) {
                        // getAdapterPosition is read at tap time so the position matches the list
                        // after inserts or removals; it is RecyclerView.NO_POSITION (-1) while the
                        // holder's item is pending removal, and that value is passed on unchanged.
                        clickListener.onClick(view, getAdapterPosition());
                    }
                }
            });
            create_wo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (statusClickListener != null) {
                        statusClickListener.onClick(view, getAdapterPosition());
                    }
                }
            });
            view_wo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (woClickListener != null) {
                        woClickListener.onClick(view, getAdapterPosition());
                    }
                }
            });
        }
    }

    /**
     * Positions refer to the shown list, matching the positions the click listeners receive.
     */
    public HVI_Schedule getItem(int position) {
        return scheduleModelList.get(position);
    }

    public void removeItem(int position) {
        // List.remove(int) returns the removed schedule, which is needed to find the same object
        // in the full list.
        HVI_Schedule removed = scheduleModelList.remove(position);
        // While filtered, the object is removed from the full list by equals so it does not return
        // when the search is cleared; unfiltered, both fields are one list, so a second remove is
        // skipped.
        if (scheduleModelList != scheduleModelListFilter) scheduleModelListFilter.remove(removed);
        notifyItemRemoved(position);
    }

    public void updateItem(int position, HVI_Schedule model) {
        scheduleModelList.set(position, model);
        // The model is passed as a payload, but only the two-argument onBindViewHolder is
        // overridden, so RecyclerView rebinds the whole row.
        notifyItemChanged(position, model);
    }

    public void setClickListener(ItemClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

    public void setStatusClickListener(StatusClickListener itemClickListener) {
        this.statusClickListener = itemClickListener;
    }

    public void setWOClickListener(WOClickListener itemClickListener) {
        this.woClickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void onClick(View view, int position);
    }

    public interface StatusClickListener {
        void onClick(View view, int position);
    }

    public interface WOClickListener {
        void onClick(View view, int position);
    }

    public void resetData() {
        // Only swaps the reference back and does not notify; the rows change when a following
        // filter call publishes its results.
        scheduleModelList = scheduleModelListFilter;
    }

    @Override
    public Filter getFilter() {
        if (oFilter == null) {
            oFilter = new ScheduleFilter();
        }
        return oFilter;
    }

    private class ScheduleFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults oReturn = new FilterResults();
            // A null or empty constraint returns the full list object itself, which also makes
            // removeItem treat the adapter as unfiltered.
            if (constraint != null && constraint.length() != 0) {
                // The query and each field are upper-cased with the default locale, so "ab-12"
                // matches a vehicle number "AB-1234".
                String query = constraint.toString().toUpperCase();
                // Filtering always starts from the full list, so a new query is not limited by the
                // previous result; Filter runs this method on a worker thread.
                List<HVI_Schedule> results = new ArrayList<>();
                // Case-insensitive match on schedule id, title, vehicle number, vehicle name and
                // linked work order number; each schedule is added once.
                for (HVI_Schedule s : scheduleModelListFilter) {
                    if (contains(s.getSchedule_id(), query) || contains(s.getSchedule_title(), query)
                            || contains(s.getVehicle_number(), query) || contains(s.getVehicle_name(), query)
                            || contains(s.getWorkorder_number(), query)) {
                        results.add(s);
                    }
                }
                oReturn.values = results;
                oReturn.count = results.size();
            } else {
                oReturn.values = scheduleModelListFilter;
                oReturn.count = scheduleModelListFilter.size();
            }
            return oReturn;
        }

        private boolean contains(String field, String query) {
            // A null field never matches, and an empty query never reaches here.
            return field != null && field.toUpperCase().contains(query);
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Filter calls this on the main thread, so the list swap and notifyDataSetChanged
            // happen where RecyclerView expects them; every row is rebound since any number of
            // rows may change.
            scheduleModelList = (List<HVI_Schedule>) results.values;
            notifyDataSetChanged();
        }
    }
}
