/*
 * Shows fuel log records in a list view and narrows them by a search text. The adapter keeps two
 * references: fuelListOrg, the list given to the constructor, and fuelList, the list currently
 * shown, which getCount, getItem and getView all read. The filter builds a new list from
 * fuelListOrg, and publishResults swaps it into fuelList before notifying the view; resetData
 * points fuelList back at the full list. Android's Filter runs performFiltering on a worker thread
 * and publishResults on the main thread.
 */
package com.sylanex.hvi.fuel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylanex.hvi.R;

import java.util.ArrayList;
import java.util.List;

public class FuelAdapter extends ArrayAdapter<HVI_Fuel_Log> implements Filterable {
    String mSelect = "";
    /**
     * Both start as the same list object, so in-place changes to the caller's list, such as a
     * sort, show up here until a filter replaces fuelList.
     */
    private List<HVI_Fuel_Log> fuelList, fuelListOrg;
    Context mContext;
    private Filter FuelFilter;

    /**
     * Caches a row's child views in the row's tag so a recycled row skips the findViewById
     * lookups.
     */
    public class Holder {
        TextView tv1, tv2, tv3, tv4, tv5, tv6, tv7;
        ImageView attachment;
        int position;
    }

    public FuelAdapter(Context context, List<HVI_Fuel_Log> fuelList) {
        super(context, R.layout.fuel_row, fuelList);
        this.fuelListOrg = fuelList;
        this.fuelList = fuelList;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return fuelList.size();
    }

    @Override
    public HVI_Fuel_Log getItem(int position) {
        return fuelList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return fuelList.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = new Holder();
        // Only a new row is inflated and gets this holder stored in its tag; a recycled row's
        // holder is read back from the tag instead.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.fuel_row, null);
            holder.tv1 = convertView.findViewById(R.id.tv1);
            holder.tv2 = convertView.findViewById(R.id.tv2);
            holder.tv3 = convertView.findViewById(R.id.tv3);
            holder.tv4 = convertView.findViewById(R.id.tv4);
            holder.tv5 = convertView.findViewById(R.id.tv5);
            holder.tv6 = convertView.findViewById(R.id.tv6);
            holder.tv7 = convertView.findViewById(R.id.tv7);
            holder.attachment = convertView.findViewById(R.id.attachment);
            convertView.setTag(holder);

        } else {
            holder = (Holder) convertView.getTag();
        }

        final HVI_Fuel_Log list = getItem(position);
        // Concatenating with the empty string turns any value into text; a null value shows as the
        // word null.
        holder.tv1.setText("" + list.getVehicle_number());
        holder.tv2.setText("" + list.getVehicle_name());
        holder.tv3.setText("" + list.getMeter_reading());
        // Quantity and unit are joined by a space, for example 40 and L give "40 L".
        holder.tv4.setText(list.getFuel_qty() + " " + list.getFuel_unit());
        holder.tv5.setText("" + list.getFuel_cost());
        holder.tv6.setText("" + list.getNote());
        holder.tv7.setText("" + list.getFuel_date());
        // The attachment icon shows only when the image string is non-null and longer than 12
        // characters, the same test the list screen uses before opening a receipt.
        if(list.getImage() != null && list.getImage().length() > 12)
            holder.attachment.setVisibility(View.VISIBLE);
        else
            holder.attachment.setVisibility(View.GONE);

        holder.position = position;

        return convertView;
    }

    /**
     * Puts the full list back as the shown list.
     */
    public void resetData() {
        fuelList = fuelListOrg;
    }

    @Override
    public Filter getFilter() {
        // Created on the first request and then reused, so every later call returns the same
        // filter.
        if (FuelFilter == null)
            FuelFilter = new fuelFilter();
        return FuelFilter;
    }

    private class fuelFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            if (constraint != null && constraint.length() != 0) {
                ArrayList<HVI_Fuel_Log> outlist = new ArrayList<HVI_Fuel_Log>();
                // Filters fuelListOrg, the full list, so a shorter query widens the result again.
                for (HVI_Fuel_Log h : fuelListOrg) {
                    // Each field is tested for a case-insensitive substring match. The else-if
                    // chain adds a record at most once, even when several fields match; for
                    // example, the query "ab" matches the vehicle number "KA01AB". Number, name,
                    // quantity and cost are used without a null check, so they must be non-null;
                    // only the bunker id may be null.
                    if (h.getVehicle_number().toUpperCase().contains(constraint.toString().toUpperCase()))
                        outlist.add(h);
                    else if (h.getVehicle_name().toUpperCase().contains(constraint.toString().toUpperCase()))
                        outlist.add(h);
                    else if (h.getFuel_qty().toUpperCase().contains(constraint.toString().toUpperCase()))
                        outlist.add(h);
                    else if (h.getFuel_cost().toUpperCase().contains(constraint.toString().toUpperCase()))
                        outlist.add(h);
                    else if(h.getBunker_id() != null && h.getBunker_id().toUpperCase().contains(constraint.toString().toUpperCase()))
                        outlist.add(h);
                }
                results.values = outlist;
                results.count = outlist.size();
            } else {
                // no constraint: show the complete list
                results.values = fuelListOrg;
                results.count = fuelListOrg.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            if (results.count == 0) {
                // results.values is either the list built above or fuelListOrg itself, so this
                // cast holds in both branches.
                fuelList = (List<HVI_Fuel_Log>) results.values;
                notifyDataSetChanged();
            } else {
                fuelList = (List<HVI_Fuel_Log>) results.values;
                notifyDataSetChanged();
            }

        }

    }

}
