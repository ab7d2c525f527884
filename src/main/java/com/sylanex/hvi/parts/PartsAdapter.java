/*
 * Shows parts in a list, one parts_row per part, and filters them by a search text. Two lists back
 * the adapter: partsListOrg keeps the full list passed in, and partsList is the one shown, read by
 * getCount, getItem and getView. The filter builds a new list from partsListOrg, and
 * publishResults swaps it into partsList before notifying the view; resetData points partsList
 * back at the full list. The "select" mode passed to the second constructor hides the hide1
 * section of each row.
 */
package com.sylanex.hvi.parts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.sylanex.hvi.R;
import com.sylanex.hvi.model.HVI_Location;

import java.util.ArrayList;
import java.util.List;

public class PartsAdapter extends ArrayAdapter<HVI_Parts> implements Filterable {

    /**
     * Starts as the same object as partsListOrg and is replaced by each published filter result.
     */
    private List<HVI_Parts> partsList;
    /**
     * Full list as given to the constructor, which is also handed to the superclass; the empty
     * query and resetData both go back to it.
     */
    private List<HVI_Parts> partsListOrg;
    Context mContext;
    /**
     * Mode text; only a case-insensitive "select" hides hide1 in each row, and the default empty
     * string leaves it shown.
     */
    String mSelect="";
    /**
     * Set only by the first constructor and left null by the second.
     */
    List<HVI_Location> mlistLocation;

    private Filter PartsFilter;
    /**
     * Leaves mSelect empty, so rows built by this adapter show hide1.
     */
    public PartsAdapter(@NonNull Context context, List<HVI_Parts> partsList, List<HVI_Location> mlistLocation) {
        super(context, R.layout.parts_row, partsList);
        this.partsListOrg = partsList;
        this.mlistLocation = mlistLocation;
        this.partsList = partsListOrg;
        this.mContext = context;
    }

    /**
     * Takes a mode text, e.g. "Select" or "select" hides hide1 in every row; mlistLocation stays
     * null here.
     */
    public PartsAdapter(@NonNull Context context, List<HVI_Parts> partsList,String select) {
        super(context, R.layout.parts_row, partsList);
        this.partsListOrg = partsList;
        this.partsList = partsListOrg;
        this.mContext = context;
        this.mSelect = select;
    }

    @Override
    public int getCount() {

        // Counts the current, possibly filtered list, so the list view only sees the matching
        // rows.
        return partsList.size();
    }

    @Override
    public HVI_Parts getItem(int position)
    {
        return partsList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The id is the part's hashCode, so it depends on how HVI_Parts defines hashCode and need
        // not be unique.
        return partsList.get(position).hashCode();
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {

        // A fresh Holder is built on each call, but it is kept only when a row is inflated;
        // recycled rows replace it with the one stored in their tag.
        Holder holder = new Holder();
        View rowView = convertView;
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.parts_row, null);
            holder.tv1 = (TextView) rowView.findViewById(R.id.tv1);
            holder.tv2 = (TextView) rowView.findViewById(R.id.tv2);
            holder.tv3 = (TextView) rowView.findViewById(R.id.tv3);
            holder.tv4 = (TextView) rowView.findViewById(R.id.tv4);
            holder.tv5 = (TextView) rowView.findViewById(R.id.tv5);
            holder.tv6 = (TextView) rowView.findViewById(R.id.tv6);
            holder.tv7 = (TextView) rowView.findViewById(R.id.tv7);
            holder.tv8 = (TextView) rowView.findViewById(R.id.tv8);
            holder.hide1=rowView.findViewById(R.id.hide1);

            // Visibility is set only when a row is first inflated and recycled rows keep it, which
            // holds because mSelect does not change after construction.
            if (mSelect.equalsIgnoreCase("select")){
                holder.hide1.setVisibility(View.GONE);
            }else {
                holder.hide1.setVisibility(View.VISIBLE);
            }


            // Storing the holder lets recycled rows skip the findViewById calls.
            rowView.setTag(holder);
        } else {
            holder = (Holder) rowView.getTag();
        }


        HVI_Parts dataProvider = getItem(position);


        // The empty-string prefix turns whatever each getter returns into text, and turns a null
        // into the text "null".
        holder.tv1.setText(""+dataProvider.getItem_number());
        holder.tv2.setText(""+dataProvider.getItem_name());
        holder.tv3.setText(""+dataProvider.getItem_desc());
        // Quantity and unit share one field, e.g. quantity 5 with unit box shows "5 box".
        holder.tv4.setText(dataProvider.getQuantity()+" "+dataProvider.getUnit());
        holder.tv5.setText(""+dataProvider.getPart_number());
        holder.tv6.setText(""+dataProvider.getAmount());


        // Supplier and location name are checked for null so that a missing value shows blank
        // rather than the text "null".
        if (dataProvider.getSupplier()!=null) {
            holder.tv7.setText("" + dataProvider.getSupplier());
        }else {
            holder.tv7.setText("");
        }
        if (dataProvider.getLocation_name()!=null){
            holder.tv8.setText(""+dataProvider.getLocation_name());
        }else {
            holder.tv8.setText("");
        }


        holder.position=position;

        return rowView;
    }

    public void resetData() {
        // Only repoints the shown list back to the full one; redrawing is left to whoever calls
        // it.
        partsList = partsListOrg;
    }

    @NonNull
    @Override
    public Filter getFilter() {

        // Created on first use and reused after that, so repeated searches share one filter.
        if (PartsFilter == null)
            PartsFilter = new partsFilter();

        return PartsFilter;

    }

    public class Holder {
        int position;
        TextView tv1, tv2,tv3,tv4,tv5,tv6,tv7,tv8;
        LinearLayout hide1;
    }
    private class partsFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            // Filter runs this on a worker thread, so it only reads partsListOrg and returns a new
            // list; partsList is changed later in publishResults.
            FilterResults results = new FilterResults();

            // We implement here the filter logic
            if (constraint == null || constraint.length() == 0) {
                // No filter implemented we return all the list
                results.values = partsListOrg;
                results.count = partsListOrg.size();
            } else {
                // We perform filtering operation
                List<HVI_Parts> filteredList = new ArrayList<>();

                // The loop scans partsListOrg, the full list, so widening a query brings back rows
                // that an earlier query removed.
                for (HVI_Parts p : partsListOrg) {
                    // A part is added at most once, on the first field that contains the query
                    // when both are compared in upper case, e.g. query "bolt" matches item name
                    // "Hex Bolt" and the later fields are not checked.
                    if (p.getItem_number().toUpperCase().contains(constraint.toString().toUpperCase())){
                        filteredList.add(p);}
                    else if (p.getItem_name().toUpperCase().contains(constraint.toString().toUpperCase())){
                        filteredList.add(p);
                    }
                    else if (p.getType() != null && p.getType().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        filteredList.add(p);
                    }else if (p.getSupplier() != null && p.getSupplier().toUpperCase().contains(constraint.toString().toUpperCase())){
                        filteredList.add(p);
                    }else if (p.getLocation() != null && p.getLocation().toUpperCase().contains(constraint.toString().toUpperCase())){
                        filteredList.add(p);
                    }
                    else if (p.getPart_number() != null && p.getPart_number().toUpperCase().contains(constraint.toString().toUpperCase())){
                        filteredList.add(p);
                    }else if (p.getManufacturer() != null && p.getManufacturer().toUpperCase().contains(constraint.toString().toUpperCase())){
                        filteredList.add(p);
                    }
                    else if (p.getLocation_id() != null && p.getLocation_id().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        filteredList.add(p);
                    }
                    else if (p.getItem_desc() != null && p.getItem_desc().toUpperCase().contains(constraint.toString().toUpperCase())){
                        filteredList.add(p);
                    }

                }

                results.values = filteredList;
                results.count = filteredList.size();

            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            // Both branches assign the result and refresh, so an empty result shows an empty list.
            if (results.count == 0) {
                partsList = (List<HVI_Parts>) results.values;
                notifyDataSetChanged();
            } else {
                partsList = (List<HVI_Parts>) results.values;
                notifyDataSetChanged();

            }

        }
    }
}
