/*
 * Lists work orders in a RecyclerView, each row showing vehicle, assignees, title, number,
 * creation date, a priority icon and a colored status chip, and supports text search through
 * Android's Filter. Two list fields share the data. woModelList is what is displayed and is
 * replaced by each filter result, while woModelListFilter keeps the constructor's list so that an
 * empty query or resetData can restore it. Row taps and action-icon taps both go to one
 * ItemClickListener with the adapter position, and the source flag changes only the action icon.
 */
package com.sylanex.hvi.workorder.request;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;
import com.sylanex.hvi.R;
import com.sylanex.hvi.workorder.HVI_Workorder;

import java.util.ArrayList;
import java.util.List;

public class RequestAdapter extends RecyclerView.Adapter<RequestAdapter.MyViewHolder> implements Filterable {

    /**
     * The list currently shown; after filtering it is a new list of matches, so addItem and
     * updateItem then change that list, not the original; removeItem also removes from the original.
     */
    private List<HVI_Workorder> woModelList;
    /**
     * Holds the full list given to the constructor; performFiltering returns it for an empty
     * query, and resetData switches back to it.
     */
    private List<HVI_Workorder> woModelListFilter;

    private ItemClickListener clickListener;
    private StatusClickListener statusClickListener;
    private Context mContext;
    private Filter oFilter;
    /**
     * Display mode chosen by the caller; 2 swaps the action icon for a checkbox image.
     */
    private int source;
    private String[] priority;
    private String[] status;
    private int[] status_color;


    /**
     * Provide a suitable constructor (depends on the kind of dataset)
     */
    public RequestAdapter(Context context, List<HVI_Workorder> modelList, int source) {
        woModelList = modelList;
        woModelListFilter = modelList;
        mContext = context;
        this.source = source;

        // status and status_color are both indexed by the numeric work-order status, so the two
        // resource arrays must line up entry for entry.
        status = mContext.getResources().getStringArray(R.array.wo_status);
        status_color = mContext.getResources().getIntArray(R.array.colorArray_lite);

        priority = mContext.getResources().getStringArray(R.array.priority);
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv_vehicle, tv_assign, tv_title, tv_wo_number, tv_created;
        ImageView img_priority;
        Chip chip_status;

        ImageView action;

        MyViewHolder(View view) {
            super(view);
            tv_vehicle = view.findViewById(R.id.tv_vehicle);
            tv_assign = view.findViewById(R.id.tv_assign);
            tv_title = view.findViewById(R.id.tv_title);
            tv_wo_number = view.findViewById(R.id.tv_wo_number);
            tv_created = view.findViewById(R.id.tv_created);
            img_priority = view.findViewById(R.id.img_priority);
            chip_status = view.findViewById(R.id.chip_status);
            action = view.findViewById(R.id.action);

            // Both branches attach the same row click handler; mode 2 differs only in the checkbox
            // icon.
            if (source == 2) {
                action.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_checkbox_select));
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (clickListener != null) {
                            clickListener.onClick(view, getAdapterPosition());
                        }
                    }
                });
            } else {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (clickListener != null) {
                            clickListener.onClick(view, getAdapterPosition());
                        }
                    }
                });
            }

            // The action icon reports to the same listener as the row, so the listener tells the
            // two apart by the view it receives.
            action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickListener != null) {
                        clickListener.onClick(view, getAdapterPosition());
                    }
                }
            });

        }

    }

    // Create new views (invoked by the layout manager)
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.request_row, parent, false);

        return new MyViewHolder(itemView);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        HVI_Workorder workorder = woModelList.get(position);

        // Falls back to 0 when the status is null or not a number, so such rows show the first
        // status label and color.
        int wo_status_int = 0;
        try {
            wo_status_int = Integer.parseInt(workorder.getWo_status());
        } catch (Exception e) {
        }


        String assigned_name = workorder.getAssigned_name();
        String assigned_name_display = "";
        if (assigned_name != null) {
            // Assignee names are stored joined by ^; for example A^B is shown as A, B.
            assigned_name_display = assigned_name.replace("^", ", ");
        }

        holder.tv_vehicle.setText(workorder.getVehicle_number() + " - " + workorder.getVehicle_name());
        holder.tv_assign.setText(assigned_name_display);
        holder.tv_title.setText(workorder.getWo_title());
        holder.tv_wo_number.setText(workorder.getWo_number());
        holder.tv_created.setText(workorder.getCreated_date());

        String wo_priority = workorder.getWo_priority();
        // Priorities 1 to 4 pick green, yellow, light red and red icons. wo_priority must be
        // non-null, and any other value clears the icon.
        if (wo_priority.equals("1")) {
            holder.img_priority.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_priority_green));
        } else if (wo_priority.equals("2")) {
            holder.img_priority.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_priority_yellow));
        } else if (wo_priority.equals("3")) {
            holder.img_priority.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_priority_red_lite));
        } else if (wo_priority.equals("4")) {
            holder.img_priority.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_priority_red));
        } else {
            holder.img_priority.setImageDrawable(null);
        }

        // wo_status_int indexes both arrays, so it must lie within their length.
        holder.chip_status.setText(status[wo_status_int]);
        holder.chip_status.setChipBackgroundColor(ColorStateList.valueOf(status_color[wo_status_int]));
    }

    @Override
    public int getItemCount() {
        return woModelList.size();
    }


    public void removeItem(int position) {
        HVI_Workorder removed = woModelList.remove(position);
        if (woModelList != woModelListFilter) woModelListFilter.remove(removed);
        notifyItemRemoved(position);
    }

    public void addItem(HVI_Workorder model) {
        woModelList.add(model);
        notifyDataSetChanged();
    }

    public void updateItem(int position, HVI_Workorder model) {
        woModelList.set(position, model);
        notifyItemChanged(position, model);
    }

    public HVI_Workorder getItem(int position) {
        return woModelList.get(position);
    }

    public void setClickListener(ItemClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

    public void setStatusClickListener(StatusClickListener itemClickListener) {
        this.statusClickListener = itemClickListener;
    }

    public interface StatusClickListener {
        void onClick(View view, int position);
    }

    public interface ItemClickListener {
        void onClick(View view, int position);
    }


    public void resetData() {
        // Points the display back at the full list without notifying the RecyclerView, so the
        // caller must request a redraw or filter again.
        woModelList = woModelListFilter;
    }

    @Override
    public Filter getFilter() {
        // Created on first use and then reused, so every filter call shares one instance and its
        // background work.
        if (oFilter == null) oFilter = new seaerchFilter();
        return oFilter;
    }

    private class seaerchFilter extends android.widget.Filter {
        /**
         * Runs on a background thread, as Android's Filter does, and builds its result without
         * touching the displayed list.
         */
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults oFilterResults = new FilterResults();

            // A null or empty query returns the full constructor list, not the current one, so
            // clearing the search shows every work order again.
            if (constraint == null || constraint.length() == 0) {
                oFilterResults.values = woModelListFilter;
                oFilterResults.count = woModelListFilter.size();
            } else {
                List<HVI_Workorder> filterList = new ArrayList<>();
                // Each row gets case-insensitive substring tests against the full list, in
                // order on number, title, vehicle number, vehicle name, assignee id and assignee
                // name. A row is added at most once because the first hit ends the else-if chain.
                // The first four fields must be non-null, since only assignee id and name are
                // checked for null. For example, query "ab" matches a work order numbered
                // "WO-AB7".
                for (HVI_Workorder workorder : woModelListFilter) {
                    if (workorder.getWo_number().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        filterList.add(workorder);
                    } else if (workorder.getWo_title().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        filterList.add(workorder);
                    } else if (workorder.getVehicle_number().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        filterList.add(workorder);
                    } else if (workorder.getVehicle_name().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        filterList.add(workorder);
                    } else if (workorder.getAssigned_id() != null && workorder.getAssigned_id().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        filterList.add(workorder);
                    } else if (workorder.getAssigned_name() != null && workorder.getAssigned_name().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        filterList.add(workorder);
                    }

                }

                oFilterResults.values = filterList;
                oFilterResults.count = filterList.size();
            }
            return oFilterResults;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {

            // In both branches the displayed list becomes the result, so zero matches shows an
            // empty list, and the whole RecyclerView is redrawn.
            if (filterResults.count == 0) {
                woModelList = (List<HVI_Workorder>) filterResults.values;
                notifyDataSetChanged();

            } else {
                woModelList = (List<HVI_Workorder>) filterResults.values;
                notifyDataSetChanged();

            }
        }
    }


}
