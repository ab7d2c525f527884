/*
 * Shows logbook entries in a RecyclerView and narrows them by a search string. It keeps two list
 * references. logbookList is what the rows, getItemCount, getItem and removeItem use.
 * logbookListFilter stays on the full list passed to the constructor. The filter builds a new list
 * from the full one, and publishResults swaps that list into logbookList. An empty search puts the
 * full list object back, and resetData does the same directly. Row taps are passed to the
 * ItemClickListener set by the activity, together with the row's adapter position at tap time.
 */
package com.sylanex.hvi.logbook;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;
import com.sylanex.hvi.R;

import java.util.ArrayList;
import java.util.List;

public class LogbookAdapter extends RecyclerView.Adapter<LogbookAdapter.MyViewHolder>
        implements Filterable {

    private List<HVI_Logbook> logbookList;
    private List<HVI_Logbook> logbookListFilter;
    private ItemClickListener clickListener;
    private Context mContext;
    private Filter oFilter;

    public LogbookAdapter(Context context, List<HVI_Logbook> logbookList) {
        this.logbookList = logbookList;
        // At first both fields point to the same List object. Until a filter runs, add changes
        // both views, and getItem positions match the rows shown.
        this.logbookListFilter = logbookList;
        this.mContext = context;
    }

    public HVI_Logbook getItem(int position) {
        // Reads from the list currently shown, so a position from a filtered view returns the
        // entry the user saw at that row.
        return logbookList.get(position);
    }

    public void removeItem(int position) {
        // After filtering, this removes the row from the filtered copy and from logbookListFilter.
        HVI_Logbook removed = logbookList.remove(position);
        if (logbookListFilter != logbookList) logbookListFilter.remove(removed);
        notifyItemRemoved(position);
    }
    public void addItem(HVI_Logbook location) {
        // Appends to whatever list logbookList points at. notifyDataSetChanged then rebinds every
        // row.
        logbookList.add(location);
        notifyDataSetChanged();
    }
    public void updateItem(int position, HVI_Logbook location) {
        logbookList.set(position, location);
        // The entry is passed as a change payload. Only the two-argument onBindViewHolder is
        // overridden, so the whole row is bound again.
        notifyItemChanged(position, location);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.logbook_row, parent, false);

        return new MyViewHolder(itemView);
    }


    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        holder.bind(logbookList.get(position));
    }

    @Override
    public int getItemCount() {
        return logbookList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv1, tv2, tv3, tv4, tv5, tv6, tv7, tv8, tv9, tv10,tv11;
        Chip chip;

        MyViewHolder(View view) {
            super(view);
            tv1 = view.findViewById(R.id.tv1);
            tv2 = view.findViewById(R.id.tv2);
            tv3 = view.findViewById(R.id.tv3);
            tv4 = view.findViewById(R.id.tv4);
            tv5 = view.findViewById(R.id.tv5);
            tv6 = view.findViewById(R.id.tv6);
            tv7 = view.findViewById(R.id.tv7);
            tv8 = view.findViewById(R.id.tv8);
            tv9 = view.findViewById(R.id.tv9);
            tv10 = view.findViewById(R.id.tv10);
            tv11 = view.findViewById(R.id.tv11);
            chip = view.findViewById(R.id.chip);
        }

        /**
         * Every view is written on each bind. Rows are recycled, so any view left unset would
         * still show an earlier entry.
         */
        void bind(final HVI_Logbook logbook) {

            tv1.setText(" : "+logbook.getEntry_id());
            tv2.setText(" : " + logbook.getVehicle_number() + " - " + logbook.getVehicle_name());
            tv3.setText("" + logbook.getStart_reading());
            tv4.setText("" + logbook.getEnd_reading());
            tv5.setText("" + logbook.getStart_time());
            tv6.setText("" + logbook.getEnd_time());
            tv11.setText(""+logbook.getCreated_date());
            tv7.setText("" + logbook.getStart_fuel());
            tv8.setText("" + logbook.getEnd_fuel());
            // tv9 shows the material only when there is a material name, and is cleared otherwise
            // so a recycled row does not keep text from an earlier entry.
            if(logbook.getMaterial_name() != null && !logbook.getMaterial_name().isEmpty()) {
                 tv9.setText("" + logbook.getMaterial_name() + " - " + logbook.getMaterial_qty());
            } else {
                 tv9.setText("");
            }

            tv10.setText("" + logbook.getFault_name());


            String status = logbook.getVehicle_status();
            // The chip is made visible first, so a recycled row hidden by an earlier entry shows
            // again. For status "6" it reads the deployed label on a blue background. For "3" or
            // null it becomes INVISIBLE, which still keeps its space in the layout.
            chip.setVisibility(View.VISIBLE);
            if(status != null) {
                if (status.equals("1")) {
                    chip.setText(R.string.available);
                    chip.setChipBackgroundColor(ContextCompat.getColorStateList(mContext, R.color.green_lite));
                } else if (status.equals("2")) {
                    chip.setText(R.string.in_maintenance);
                    chip.setChipBackgroundColor(ContextCompat.getColorStateList(mContext, R.color.yellow_lite));
                } else if (status.equals("6")) {
                    chip.setText(R.string.deployed);
                    chip.setChipBackgroundColor(ContextCompat.getColorStateList(mContext, R.color.blue_lite));
                } else if (status.equals("4")) {
                    chip.setText(R.string.breakdown);
                    chip.setChipBackgroundColor(ContextCompat.getColorStateList(mContext, R.color.red_lite));
                } else {
                    chip.setVisibility(View.INVISIBLE);
                }
            } else {
                chip.setVisibility(View.INVISIBLE);
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The position is read when the row is tapped, not when it was bound, so it
                    // follows any moves since binding.
                    if (clickListener != null) clickListener.onClick(v, getAdapterPosition());
                }
            });
        }
    }

    public void setClickListener(ItemClickListener itemClickListener) {

        this.clickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void onClick(View view, int position);
    }

    public void resetData() {
        // Only repoints the shown list at the full list and sends no notify. The rows change at
        // the next notify, such as the one the filter's publishResults sends.
        logbookList = logbookListFilter;
    }

    @Override
    public Filter getFilter() {

        if (oFilter == null) {
            // The filter is created once and reused on every later call.
            oFilter = new seaerchFilter();
        }

        return oFilter;

    }
    private class seaerchFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            // Filter runs this method off the main thread. It therefore only reads
            // logbookListFilter and builds a new list, leaving the shown list for publishResults
            // to change.
            FilterResults oReturn = new FilterResults();

            if (constraint == null || constraint.length() == 0) {
                oReturn.values = logbookListFilter;
                oReturn.count = logbookListFilter.size();
            } else {
                List<HVI_Logbook> results = new ArrayList<HVI_Logbook>();
                // The search runs over the full list, so deleting characters widens the result
                // again. Matching ignores case, and the first field that matches adds the row once.
                for (HVI_Logbook oData : logbookListFilter) {
                    // Both sides are uppercased before the contains check. For example, the search
                    // "ab1" matches an entry_id of "lb-AB12", because "LB-AB12" contains "AB1".
                    if (oData.getEntry_id().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        results.add(oData);
                    } else if (oData.getVehicle_number().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        results.add(oData);
                    } else if (oData.getMaterial_name() != null && oData.getMaterial_name().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        results.add(oData);
                    } else if (oData.getWork_description() != null && oData.getWork_description().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        results.add(oData);
                    } else if (oData.getFault_name() != null && oData.getFault_name().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        results.add(oData);
                    }
                }
                oReturn.values = results;
                oReturn.count = results.size();
            }
            return oReturn;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the main thread with the result built above. When nothing matches, a toast
            // appears and the shown list still becomes the empty result, so all rows clear.
            if (results.count == 0) {
                Toast.makeText(mContext, mContext.getString(R.string.noResult), Toast.LENGTH_SHORT).show();
                logbookList = (List<HVI_Logbook>) results.values;
                notifyDataSetChanged();
            } else {
                logbookList = (List<HVI_Logbook>) results.values;
                notifyDataSetChanged();
            }
        }
    }

}
