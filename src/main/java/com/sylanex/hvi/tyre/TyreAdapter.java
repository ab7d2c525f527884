/*
 * Binds tyre inventory records to rows of a RecyclerView and narrows them with a text search. Two
 * lists are kept: tyreList is what is displayed and indexed by position, and tyreListFilter is the
 * full list that searches run against. They start as the same object; a search replaces tyreList
 * with a new list of matches, and an empty search or resetData puts the full list back. Android's
 * Filter does its matching off the main thread and publishes the result on it, so access to the
 * full list is guarded by synchronizing on the adapter.
 */
package com.sylanex.hvi.tyre;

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
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.sylanex.hvi.R;

import java.util.ArrayList;
import java.util.List;

public class TyreAdapter extends RecyclerView.Adapter<TyreAdapter.MyViewHolder> implements Filterable {

    /**
     * The displayed list; positions in binding, getItem and removeItem all refer to it.
     */
    private List<HVI_Tyre_Inventory> tyreList;
    /**
     * The full list, despite its name; every search reads from it.
     */
    private List<HVI_Tyre_Inventory> tyreListFilter;
    private Context mContext;
    private ItemClickListener clickListener;
    /**
     * Created on the first getFilter call and reused afterwards.
     */
    private Filter oFilter;

    public interface ItemClickListener {

        void onClick(View view, int position);

    }

    public interface StatusClickListener {

        void onClick(View view, int position);

    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView tv1, tv2, tv3, tv4, tv5, tv6;
        LinearProgressIndicator progressBar;
        Chip chip_status;
        ImageView action;

        MyViewHolder(View view) {
            super(view);

            tv1 = view.findViewById(R.id.tv1);
            tv2 = view.findViewById(R.id.tv2);
            tv3 = view.findViewById(R.id.tv3);
            tv4 = view.findViewById(R.id.tv4);
            tv5 = view.findViewById(R.id.tv5);
            tv6 = view.findViewById(R.id.tv6);
            progressBar = view.findViewById(R.id.progressBar);
            chip_status = view.findViewById(R.id.chip_status);
            action = view.findViewById(R.id.action);

            // The row and its action icon report through the same listener, with the position read
            // at click time.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (clickListener != null)
                        clickListener.onClick(v, getAdapterPosition());

                }
            });

            action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (clickListener != null)
                        clickListener.onClick(v, getAdapterPosition());

                }
            });
        }

    }

    /**
     * Both fields refer to the caller's list, so add and remove change that list object too.
     */
    public TyreAdapter(Context mContext, List<HVI_Tyre_Inventory> list) {
        this.tyreList = list;
        this.tyreListFilter = list;
        this.mContext = mContext;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.tyre_inventory_row, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // Indexes the displayed list, which may be a filtered subset.
        HVI_Tyre_Inventory row = tyreList.get(position);

        holder.tv1.setText(row.getTyre_number());
        holder.tv2.setText(row.getManufacturer());
        holder.tv3.setText(row.getVehicle_assign());
        holder.tv5.setText(row.getKm_run());
        holder.tv6.setText(row.getTread_depth());

        // "1" shows OK in green and "2" needs attention in yellow; any other value, such as "0" or
        // an empty string, shows damaged in red.
        String condition = row.getTyre_condition();

        // Set Condition Text and Color;
        if (condition.equals("1")) {
            holder.tv4.setText(R.string.ok);
            holder.tv4.setTextColor(ColorStateList.valueOf(mContext.getResources().getColor(R.color.green_lite)));

        } else if (condition.equals("2")) {
            holder.tv4.setText(R.string.need_attention);
            holder.tv4.setTextColor(ColorStateList.valueOf(mContext.getResources().getColor(R.color.yellow_dark)));

        } else {
            holder.tv4.setText(R.string.damaged);
            holder.tv4.setTextColor(ColorStateList.valueOf(mContext.getResources().getColor(R.color.red_lite)));

        }

        // Codes "1" to "4" set both the text and the chip color; retired and old share grey.
        String statusOfTire = row.getTyre_status();

        // Set the status of tire;
        if (statusOfTire.equals("1")) {
            holder.chip_status.setText(R.string.newp);
            holder.chip_status.setChipBackgroundColor(ColorStateList.valueOf(mContext.getResources().getColor(R.color.green_lite)));

        } else if (statusOfTire.equals("2")) {
            holder.chip_status.setText(R.string.retreaded);
            holder.chip_status.setChipBackgroundColor(ColorStateList.valueOf(mContext.getResources().getColor(R.color.blue_lite)));

        } else if (statusOfTire.equals("3")) {
            holder.chip_status.setText(R.string.retired);
            holder.chip_status.setChipBackgroundColor(ColorStateList.valueOf(mContext.getResources().getColor(R.color.grey)));

        } else if (statusOfTire.equals("4")) {
            holder.chip_status.setText(R.string.old);
            holder.chip_status.setChipBackgroundColor(ColorStateList.valueOf(mContext.getResources().getColor(R.color.grey)));

        }

        String km_limit = row.getKm_limit();
        String km_run = row.getKm_run();

        // Missing or empty mileage gives an empty bar instead of a parse.
        if (km_limit == null || km_run == null || km_limit.isEmpty() || km_run.isEmpty()) {
            holder.progressBar.setProgress(0);
        } else {

            // Share of the limit used: km_run "35000" over km_limit "50000" gives 70.0.
            double km_run_percentage = ((Double.parseDouble(km_run)) / (Double.parseDouble(km_limit))) * 100;

            // 70 or more is red, above 30 and below 70 is yellow, and 30 or less is green; for
            // example "12000" of "50000" is 24, green. The int cast truncates, so 69.9 shows 69 in
            // yellow.
            if (km_run_percentage >= 70) {
                holder.progressBar.setProgress((int) km_run_percentage);
                holder.progressBar.setIndicatorColor(mContext.getResources().getColor(R.color.red_lite));
            } else if (km_run_percentage > 30 && km_run_percentage < 70) {
                holder.progressBar.setProgress((int) km_run_percentage);
                holder.progressBar.setIndicatorColor(mContext.getResources().getColor(R.color.yellow_dark));
            } else {
                holder.progressBar.setProgress((int) km_run_percentage);
                holder.progressBar.setIndicatorColor(mContext.getResources().getColor(R.color.green_lite));
            }

        }

    }

    @Override
    public int getItemCount() {
        return tyreList.size();
    }

    public void removeItem(int position) {
        // Removes from the list currently shown and, when that is a filtered copy, from the full
        // list too.
        synchronized (this) {
            HVI_Tyre_Inventory removed = tyreList.remove(position);
            // Compared by reference: when both fields hold the same list, the single remove above
            // covers both; List.remove(Object) drops the first equal element from the full list.
            if (tyreListFilter != tyreList) tyreListFilter.remove(removed);
        }
        notifyItemRemoved(position);
    }

    public void addItem(HVI_Tyre_Inventory Tyre) {
        synchronized (this) {
            tyreList.add(Tyre);
            // The same reference test as in removeItem, so an unfiltered adapter adds the tyre
            // only once.
            if (tyreList != tyreListFilter) tyreListFilter.add(Tyre);
        }
        notifyDataSetChanged();
    }

    /**
     * Reads from the displayed list, so a clicked position maps to the visible row.
     */
    public HVI_Tyre_Inventory getItem(int position) {
        return tyreList.get(position);
    }

    public void setClickListener(ItemClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

    public void resetData() {
        // Puts the full list back as the shown list.
        tyreList = tyreListFilter;
    }

    @Override
    public Filter getFilter() {
        // One filter instance is kept, which lets a newer filter request supersede a pending one
        // on the same Filter.
        if (oFilter == null) {
            oFilter = new seaerchFilter();
        }
        return oFilter;
    }

    private class seaerchFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            FilterResults oReturn = new FilterResults();

            // An empty constraint returns the full list object itself, so after publishing,
            // tyreList and tyreListFilter are the same object again.
            if (constraint == null || constraint.length() == 0) {

                oReturn.values = tyreListFilter;
                oReturn.count = tyreListFilter.size();

            } else {

                final List<HVI_Tyre_Inventory> listnewdata = new ArrayList<>();

                // Searches a snapshot of the full list, so removing text widens the result again
                // and rows removed or added meanwhile do not disturb the loop.
                final List<HVI_Tyre_Inventory> source;
                synchronized (TyreAdapter.this) {
                    source = new ArrayList<>(tyreListFilter);
                }
                // Each row is added at most once: the first field that contains the text, both
                // upper-cased, wins and the rest are skipped. Searching "ab1" matches tyre number
                // "XAB12", and since km_run is matched as text, "500" matches "15000".
                for (HVI_Tyre_Inventory row : source) {

                    // Tyre number is null-checked like the other fields, so a row without one is
                    // matched on the remaining fields.
                    if ((row.getTyre_number() != null) && (row.getTyre_number().toUpperCase().contains(constraint.toString().toUpperCase()))) {

                        listnewdata.add(row);

                    } else if ((row.getManufacturer() != null) && (row.getManufacturer().toUpperCase().contains(constraint.toString().toUpperCase()))) {

                        listnewdata.add(row);

                    } else if ((row.getVehicle_assign() != null) && (row.getVehicle_assign().toUpperCase().contains(constraint.toString().toUpperCase()))) {

                        listnewdata.add(row);

                    } else if ((row.getKm_run() != null) && (row.getKm_run().toUpperCase().contains(constraint.toString().toUpperCase()))) {

                        listnewdata.add(row);
                    }

                }

                oReturn.values = listnewdata;
                oReturn.count = listnewdata.size();

            }

            return oReturn;

        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            // Both branches replace the displayed list with the results and redraw; the cast holds
            // because performFiltering only ever stores a List in values.
            if (results.count == 0) {
                tyreList = (List<HVI_Tyre_Inventory>) results.values;
                notifyDataSetChanged();
            } else {
                tyreList = (List<HVI_Tyre_Inventory>) results.values;
                notifyDataSetChanged();
            }

        }
    }
}
