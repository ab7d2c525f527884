/*
 * Binds tool history records to rows of a RecyclerView and narrows them by a search query. Two
 * list references make up its state: toolsHistoryList is what is drawn and counted, and
 * toolsHistoryListFilter keeps the full set that every search scans. The filter builds a new list
 * on a background thread and publishResults swaps it in as the shown list, while resetData points
 * the shown list back at the full one. Clicks on a row's action icon go to one registered
 * ItemClickListener with the adapter position.
 */
package com.sylanex.hvi.tools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;
import com.sylanex.hvi.R;

import java.util.ArrayList;
import java.util.List;

public class ToolsHistoryAdapter extends RecyclerView.Adapter<ToolsHistoryAdapter.MyViewHolder> implements Filterable {
    /**
     * Shown list; every bind, count and getItem reads it, and a filter result replaces it.
     */
    private List<HVI_Tools_History> toolsHistoryList;
    /**
     * Despite its name this is the full, unfiltered list that filtering scans and resetData
     * restores.
     */
    private List<HVI_Tools_History> toolsHistoryListFilter;
    private ItemClickListener clickListener;
    private Context mContext;
    /**
     * Created on the first getFilter call and reused, so every query goes through one Filter
     * instance.
     */
    private Filter oFilter;

    public ToolsHistoryAdapter(Context mContext, List<HVI_Tools_History> toolsHistoryList) {
        this.toolsHistoryList = toolsHistoryList;
        // Both fields point at the same list object, so addItem also changes the saved full list
        // until a filter replaces toolsHistoryList; removeItem always does.
        this.toolsHistoryListFilter = toolsHistoryList;
        this.mContext = mContext;
    }


    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.tools_history_row, parent, false);
        return new MyViewHolder(itemView);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // The position indexes the shown list, which may be a filtered subset.
        HVI_Tools_History tools_history = toolsHistoryList.get(position);

        holder.tv1.setText("" + tools_history.getSerial_number());
        holder.tv2.setText("" + tools_history.getTool_name());
        holder.tv7.setText(" : " + tools_history.getSite());

        // Builds the check-out line as a colon, the quantity, the localized R.string.on word and
        // the check-out time.
        holder.tv4.setText(": " + tools_history.getQuantity() + " " + mContext.getString(R.string.on) + " " + tools_history.getCheck_out_time());
        String good_qty = tools_history.getCheck_in_good_qty();
        String dam_qty = tools_history.getCheck_in_damaged_qty();

        // Shows a sum only when both counts are non-empty; for good 3 and damaged 1 the line reads
        // ": 4 <on> time". With just one count set, that count is shown as given, unparsed.
        if (good_qty != null && !good_qty.equals("") && dam_qty != null && !dam_qty.equals("")) {
            int total =  Integer.parseInt(good_qty) + Integer.parseInt(dam_qty);
            // A missing check-in time blanks the line even when counts exist.
            if (tools_history.getCheck_in_time() == null) {
                holder.tv6.setText("");
            }
            else {
                holder.tv6.setText(": " + total + " " + mContext.getString(R.string.on) + " " + tools_history.getCheck_in_time());
            }
        } else if (good_qty != null && !good_qty.equals("")) {
            if (tools_history.getCheck_in_time() == null) {
                holder.tv6.setText("");
            }
            else {
                holder.tv6.setText(": " + good_qty +  " " + mContext.getString(R.string.on) + " " + tools_history.getCheck_in_time());
            }
        } else if (dam_qty != null && !dam_qty.equals("")) {
            if (tools_history.getCheck_in_time() == null) {
                holder.tv6.setText("");
            }
            else {
                holder.tv6.setText(": " + dam_qty + " " + mContext.getString(R.string.on) + " " + tools_history.getCheck_in_time());
            }
        }

        // Maps the status code to a chip label and background colour: 1 blue issued, 2 green
        // returned, 3 yellow partially returned, 4 red lost returned.
        String status = tools_history.getStatus();
        if (status.equals("1")) {
            holder.chip_action.setText(R.string.issued);
            holder.chip_action.setChipBackgroundColor(ColorStateList.valueOf(mContext.getResources().getColor(R.color.blue_lite)));
        } else if (status.equals("2")) {
            holder.chip_action.setText(R.string.returned);
            holder.chip_action.setChipBackgroundColor(ColorStateList.valueOf(mContext.getResources().getColor(R.color.green_lite)));
        } else if (status.equals("3")) {
            holder.chip_action.setText(R.string.partial_returned);
            holder.chip_action.setChipBackgroundColor(ColorStateList.valueOf(mContext.getResources().getColor(R.color.yellow_dark)));
        } else if (status.equals("4")) {
            holder.chip_action.setText(R.string.lost_returned);
            holder.chip_action.setChipBackgroundColor(ColorStateList.valueOf(mContext.getResources().getColor(R.color.red_lite)));
        }
    }

    @Override
    public int getItemCount() {
        return toolsHistoryList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv1, tv2, tv4, tv6, tv7;
        Chip chip_action;
        ImageView action;

        /**
         * Looks up the row views once per holder; the click listener attached here reads
         * clickListener at click time, so a listener set after the holder was made still receives
         * clicks.
         */
        MyViewHolder(View view) {
            super(view);
            tv1 = view.findViewById(R.id.tv1);
            tv2 = view.findViewById(R.id.tv2);
            tv4 = view.findViewById(R.id.tv4);
            tv6 = view.findViewById(R.id.tv6);
            tv7 = view.findViewById(R.id.tv7);
            chip_action = view.findViewById(R.id.chip_action);
            action = view.findViewById(R.id.action);

            action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition gives the row's place in the adapter at click time rather
                    // than the one it had when bound.
                    if (clickListener != null) clickListener.onClick(v, getAdapterPosition());
                }
            });
        }
    }

    /**
     * Removes from the list shown now and, while filtered, from the saved full list too.
     */
    public void removeItem(int index) {
        HVI_Tools_History removed = toolsHistoryList.remove(index);
        // Unfiltered, both fields name one list and the single remove already covered it;
        // filtered, the removed record is also dropped from the full list so clearing the search
        // does not bring it back.
        if (toolsHistoryListFilter != toolsHistoryList) toolsHistoryListFilter.remove(removed);
        notifyItemRemoved(index);
    }

    public void addItem(HVI_Tools_History tools_history) {
        toolsHistoryList.add(tools_history);
        notifyDataSetChanged();
    }

    public HVI_Tools_History getItem(int pos) {
        return toolsHistoryList.get(pos);
    }

    public void setClickListener(ItemClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void onClick(View view, int position);
    }

    /**
     * Brings back the full list as the shown list.
     */
    public void resetData() {
        // Sends no change notification; the search watcher calls filter right after, and its
        // publishResults redraws.
        toolsHistoryList = toolsHistoryListFilter;
    }

    @Override
    public Filter getFilter() {
        if (oFilter == null) {
            oFilter = new seaerchFilter();
        }
        return oFilter;
    }

    private class seaerchFilter extends Filter {
        //Automatic on background thread
        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            FilterResults oReturn = new FilterResults();
            // A null or empty query returns the full list itself, not a copy, so afterwards both
            // fields name the same list again.
            if (charSequence != null && charSequence.length() != 0) {
                List<HVI_Tools_History> oFilters = new ArrayList<HVI_Tools_History>();
                // Scans the saved full list, so shortening the query widens the result.
                for (HVI_Tools_History tools_history : toolsHistoryListFilter) {
                    // The query is upper-cased but the fields are not, so matching is
                    // case-sensitive against stored text: typing ab searches for AB, matching a
                    // serial XAB1 but not xab1. The else-if chain adds each record at most once.
                    if (tools_history.getSerial_number().contains(charSequence.toString().toUpperCase())) {
                        oFilters.add(tools_history);
                    } else if (tools_history.getTool_name().contains(charSequence.toString().toUpperCase())) {
                        oFilters.add(tools_history);
                    }
                    else if (tools_history.getCheck_out_time().contains(charSequence.toString().toUpperCase())) {
                        oFilters.add(tools_history);
                    }
                    else if (tools_history.getCustomer() != null && tools_history.getCustomer().contains(charSequence.toString().toUpperCase())) {
                        oFilters.add(tools_history);
                    }
                }
                oReturn.values = oFilters;
                oReturn.count = oFilters.size();
            } else {
                oReturn.values = toolsHistoryListFilter;
                oReturn.count = toolsHistoryListFilter.size();
            }
            return oReturn;
        }

        //Automatic on UI thread
        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // Whatever the count, the result list becomes the shown list and the whole view
            // redraws, including when nothing matched and the list is empty.
            if (filterResults.count == 0) {
                toolsHistoryList = (List<HVI_Tools_History>) filterResults.values;
                notifyDataSetChanged();
            } else {
                toolsHistoryList = (List<HVI_Tools_History>) filterResults.values;
                notifyDataSetChanged();
            }
        }
    }
}
