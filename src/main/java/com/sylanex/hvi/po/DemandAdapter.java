/*
 * Binds demand records to demand_row rows and filters them by search text. Two list references are
 * kept: demandList is what is shown, demandListFilter is the unfiltered list; filtering swaps
 * demandList for a new matching list, or for empty text back to the unfiltered one, and removeItem
 * and addItem keep both in step. Taps on a row or its action icon go to one ItemClickListener with
 * the row's adapter position.
 */
package com.sylanex.hvi.po;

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

import java.util.ArrayList;
import java.util.List;

/**
 * This is the Adapter class of the Demand.
 */
public class DemandAdapter extends RecyclerView.Adapter<DemandAdapter.MyViewHolder> implements Filterable {
    private List<HVI_PO_Request> demandList, demandListFilter;
    private Filter oFilter;
    /**
     * May be null; rows ignore taps until setClickListener is called.
     */
    private ItemClickListener clickListener;
    private Context mContext;

    /**
     * Both fields start as the same list object. demandList is what the list displays, while
     * demandListFilter keeps the unfiltered list that the filter searches, and is used for
     * resetData and for empty searches.
     */
    public DemandAdapter(Context context, List<HVI_PO_Request> itemList) {
        this.demandList = itemList;
        this.demandListFilter = itemList;
        this.mContext = context;
    }

    /**
     * Looks up the row views once per inflated row; the row and its action icon report the same
     * position to the listener, so the receiver cannot tell which was tapped.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv1, tv2, tv3, tv4, tv5, tv6, tv7;
        Chip chip_priority, chip_status;
        ImageView action;

        MyViewHolder(View view) {
            super(view);
            tv1 = (TextView) view.findViewById(R.id.tv1);
            tv2 = (TextView) view.findViewById(R.id.tv2);
            tv3 = (TextView) view.findViewById(R.id.tv3);
            tv4 = (TextView) view.findViewById(R.id.tv4);
            tv5 = (TextView) view.findViewById(R.id.tv5);
            tv6 = (TextView) view.findViewById(R.id.tv6);
            tv7 = (TextView) view.findViewById(R.id.tv7);
            chip_priority = (Chip) view.findViewById(R.id.chip_priority);
            chip_status = (Chip) view.findViewById(R.id.chip_status);
            action = (ImageView) view.findViewById(R.id.action);

            // on row click
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickListener != null) clickListener.onClick(view, getAdapterPosition());
                }
            });

            // on action (3dot) click
            action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickListener != null) clickListener.onClick(view, getAdapterPosition());
                }
            });
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.demand_row, parent, false);
        // attachToRoot is false because the RecyclerView adds the row to itself.
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        HVI_PO_Request demand = demandList.get(position);
        holder.tv1.setText(demand.getPart_number());
        holder.tv2.setText(demand.getItem_name());
        holder.tv3.setText(demand.getDescription());
        holder.tv4.setText(demand.getItem_qty());
        holder.tv5.setText(demand.getPo_number());
        holder.tv6.setText(demand.getCreated_date());
        holder.tv7.setText(demand.getCreated_by());

        // Priority 1 = emergency
        String priority = demand.getPriority();
        // Rows are recycled, so the chip is hidden explicitly for other priorities, or a reused
        // row would keep an earlier emergency label; a null priority counts as not emergency.
        if (priority != null && priority.equals("1")) {
            holder.chip_priority.setText(R.string.emergency);
            holder.chip_priority.setVisibility(View.VISIBLE);
            holder.chip_priority.setChipBackgroundColor(ColorStateList.valueOf(mContext.getResources().getColor(R.color.red_lite)));
        } else {
            holder.chip_priority.setVisibility(View.GONE);
        }

        // Status 1 = open, 2 = po generated, 3 = received
        String status = demand.getStatus();
        // Each known status sets both the chip label and its background color.
        if (status.equals("1")) {
            holder.chip_status.setText(R.string.open);
            holder.chip_status.setChipBackgroundColor(ColorStateList.valueOf(mContext.getResources().getColor(R.color.grey)));
        } else if (status.equals("2")) {
            holder.chip_status.setText(R.string.po_generated);
            holder.chip_status.setChipBackgroundColor(ColorStateList.valueOf(mContext.getResources().getColor(R.color.green_lite)));
        } else if (status.equals("3")) {
            holder.chip_status.setText(R.string.received);
            holder.chip_status.setChipBackgroundColor(ColorStateList.valueOf(mContext.getResources().getColor(R.color.blue_lite)));
        }
    }

    @Override
    public int getItemCount() {
        // Counts the displayed list, so during a search this is the number of matches.
        return demandList.size();
    }

    public void removeItem(int position) {
        // This removes from the displayed list and, when that is a filtered copy, from the
        // unfiltered list too, so the row is gone from both.
        HVI_PO_Request removed = demandList.remove(position);
        // A reference check: when both fields are the same list the row is removed once, otherwise
        // it is also removed from the unfiltered list by equality, first match only.
        if (demandList != demandListFilter) demandListFilter.remove(removed);
        notifyItemRemoved(position);
    }

    public void addItem(HVI_PO_Request demand) {
        demandList.add(demand);
        // Same reference check as removeItem, so the record is added once when no search is
        // active.
        if (demandList != demandListFilter) demandListFilter.add(demand);
        notifyDataSetChanged();
    }

    public HVI_PO_Request getItem(int position) {
        // Positions index the displayed list, which may be a filtered one.
        return demandList.get(position);
    }

    public void setClickListener(ItemClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void onClick(View view, int position);
    }

    public interface StatusClickListener {
        void onClick(View view, int position);
    }

    //-----------search filter -------------------
    @Override
    public Filter getFilter() {
        // Built on first use and reused afterwards.
        if (oFilter == null) {
            oFilter = new seaerchFilter();
        }
        return oFilter;
    }

    private class seaerchFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Android runs this on a worker thread and publishResults on the main thread. Each
            // record is matched case-insensitively as a substring of item number, name, quantity,
            // creator, PO number or part number; the else-if chain adds a record at most once, in
            // the unfiltered list's order. Searching 12 keeps a record whose quantity is 120.
            FilterResults oReturn = new FilterResults();
            List<HVI_PO_Request> results;
            if (constraint != null && constraint.length() != 0) {
                results = new ArrayList<HVI_PO_Request>();
                for (HVI_PO_Request obj : demandListFilter) {
                    // search by item number
                    if (obj.getItem_number().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        results.add(obj);
                    }
                    // search by item name
                    else if (obj.getItem_name().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        results.add(obj);
                    }
                    // search by item qty
                    else if (obj.getItem_qty().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        results.add(obj);
                    }
                    // search by created by
                    else if (obj.getCreated_by().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        results.add(obj);
                    }
                    // search by po number
                    else if (obj.getPo_number() != null && obj.getPo_number().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        results.add(obj);
                    }
                    // search by part number
                    else if (obj.getPart_number() != null && obj.getPart_number().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        results.add(obj);
                    }
                }
                oReturn.values = results;
                oReturn.count = results.size();
            } else {
                // Empty text returns the unfiltered list object itself, so afterwards demandList
                // and demandListFilter are the same reference again.
                oReturn.values = demandListFilter;
                oReturn.count = demandListFilter.size();
            }
            return oReturn;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            if (results.count == 0) {
                // The displayed list is swapped whole and fully redrawn, which also changes what
                // positions passed to getItem refer to.
                demandList = (List<HVI_PO_Request>) results.values;
                notifyDataSetChanged();
            } else {
                demandList = (List<HVI_PO_Request>) results.values;
                notifyDataSetChanged();
            }
        }
    }

    public void resetData() {
        // Only swaps the reference back without notifying; the filter call that follows in the
        // search watcher does the refresh.
        demandList = demandListFilter;
    }
}
