/*
 * Shows observation rows in a RecyclerView and narrows them with a text search. Two list
 * references drive it: logModelList is what getItemCount, onBindViewHolder and getItem read, and
 * logModelListFilter holds the full list that every search runs over. The filter builds a new list
 * of matches off the main thread, and publishResults makes that the shown list. resetData points
 * the shown list back at the full one. Row clicks reach the listener set by setClickListener, with
 * the row's position in the shown list.
 */
package com.sylanex.hvi.observation;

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
import com.sylanex.hvi.util.SharedValue;

import java.util.ArrayList;
import java.util.List;

public class EHSAdapter extends RecyclerView.Adapter<EHSAdapter.MyViewHolder> implements Filterable {

    /**
     * The shown list. It is the same object as logModelListFilter until a search with text
     * replaces it with a new filtered ArrayList.
     */
    private List<HVI_Observation> logModelList;
    /**
     * The full list as given to the constructor. Searches always read from it, and resetData or an
     * empty search makes it the shown list again.
     */
    private List<HVI_Observation> logModelListFilter;
    private ItemClickListener clickListener;
    private Context mContext;
    SharedValue shared;

    /**
     * Every row view is looked up once per holder, so each bind only sets text and colour.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv1, tv2, tv3, tv4, tv5, tv6, tv8, tv10, tv11;
        Chip chip_status;
        ImageView attachment;

        MyViewHolder(View view) {
            super(view);
            chip_status = (Chip) view.findViewById(R.id.chip_status);
            tv1 = (TextView) view.findViewById(R.id.tv1);
            tv2 = (TextView) view.findViewById(R.id.tv2);
            tv3 = (TextView) view.findViewById(R.id.tv3);
            tv4 = (TextView) view.findViewById(R.id.tv4);
            tv5 = (TextView) view.findViewById(R.id.tv5);
            tv6 = (TextView) view.findViewById(R.id.tv6);
            tv8 = (TextView) view.findViewById(R.id.tv8);
            tv10 = (TextView) view.findViewById(R.id.tv10);
            tv11 = (TextView) view.findViewById(R.id.tv11);
            attachment = (ImageView) view.findViewById(R.id.attachment);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at click time, so it indexes the shown list as it is
                    // then, filtered or not. Passing it to getItem gives the clicked row.
                    if (clickListener != null) {
                        clickListener.onClick(view, getAdapterPosition());
                    }
                }
            });
        }
    }

    /**
     * Both references start as the caller's list object. Until a search runs, removals and
     * additions made through the adapter change that list directly.
     */
    public EHSAdapter(Context context, List<HVI_Observation> list) {
        this.logModelList = list;
        this.logModelListFilter = list;
        this.mContext = context;
        shared = new SharedValue(context); //initialize the shared pref class
    }

    @Override
    public EHSAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.ehs_row, parent, false);

        return new EHSAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(EHSAdapter.MyViewHolder holder, int position) {
        // Rows come from the shown list, so after a search position 0 is the first match, not the
        // first item overall.
        HVI_Observation ehs = logModelList.get(position);
        String status = ehs.getStatus();

        // Each of the status codes "1" to "4" sets its own label string and chip colour resource.
        if (status.equals("1")) {
            holder.chip_status.setText(mContext.getString(R.string.open));
            holder.chip_status.setChipBackgroundColor(ColorStateList.valueOf(mContext.getResources().getColor(R.color.grey75)));
        } else if (status.equals("2")) {
            holder.chip_status.setText(mContext.getString(R.string.in_progress));
            holder.chip_status.setChipBackgroundColor(ColorStateList.valueOf(mContext.getResources().getColor(R.color.green_lite)));
        } else if (status.equals("3")) {
            holder.chip_status.setText(mContext.getString(R.string.not_fixed));
            holder.chip_status.setChipBackgroundColor(ColorStateList.valueOf(mContext.getResources().getColor(R.color.red_lite)));
        } else if (status.equals("4")) {
            holder.chip_status.setText(mContext.getString(R.string.completed));
            holder.chip_status.setChipBackgroundColor(ColorStateList.valueOf(mContext.getResources().getColor(R.color.blue_lite)));
        }

        String category = ehs.getCategory();

        holder.tv1.setText("" + ehs.getLog_number());
        // Categories are stored joined by "^", so for example "Fire^Electrical" is shown as "Fire,
        // Electrical".
        holder.tv2.setText(category.replace("^", ", "));
        holder.tv3.setText("" + ehs.getRisk_level());
        holder.tv4.setText("" + ehs.getLocation());

        holder.tv6.setText("" + ehs.getCreated_date());

        // With no due date the field is cleared, so a recycled row does not keep the previous
        // row's date.
        if (ehs.getDue_date() != null) {
            holder.tv11.setText("" + ehs.getDue_date());
        } else {
            holder.tv11.setText("");
        }

        String name = ehs.getCreated_by();
        String assignTo = ehs.getAssigned_to();

        holder.tv5.setText("" + name);

        // As with the due date, a null assignee clears the old text from a recycled row.
        if (assignTo != null) {
            holder.tv8.setText("" + assignTo);
        } else {
            holder.tv8.setText("");
        }
    }

    @Override
    public int getItemCount() {
        return logModelList.size();
    }

    public void removeItem(int position) {
        // Removes from the shown list and, when that is a filtered copy, from the full list too.
        HVI_Observation removed = logModelList.remove(position);
        // With no search active, both references point to the same list, so the single remove
        // above already covers both.
        if (logModelListFilter != logModelList) logModelListFilter.remove(removed);
        notifyItemRemoved(position);
    }

    /**
     * With no search active, the shown and full lists are the same object, so the new item lands
     * in both. notifyDataSetChanged then redraws every row.
     */
    public void addItem(HVI_Observation item) {
        logModelList.add(item);
        notifyDataSetChanged();
    }

    public void updateItem(int position, HVI_Observation item) {
        logModelList.set(position, item);
        // The item goes in as the change payload. Only the two-argument onBindViewHolder is
        // overridden, so the row is rebound in full.
        notifyItemChanged(position, item);
    }

    public HVI_Observation getItem(int position) {
        return logModelList.get(position);
    }

    public void setClickListener(ItemClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void onClick(View view, int i);
    }

    public interface StatusClickListener {
        void onClick(View view, int i);
    }

    private StatusClickListener statusClickListener;

    public void setStatusClickListener(StatusClickListener statusClickListener) {
        this.statusClickListener = statusClickListener;
    }

    //----------------- IMPLEMENT FILTERABLE -------------//
    private Filter oFilter;

    /**
     * Makes the full list the shown list again without notifying. Callers follow with a filter
     * call, and its publishResults does the redraw.
     */
    public void resetData() {
        logModelList = logModelListFilter;
    }

    @Override
    public Filter getFilter() {
        // One filter instance is created lazily and reused for every search.
        if (oFilter == null) {
            oFilter = new seaerchFilter();
        }
        return oFilter;
    }

    private class seaerchFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // A null or empty constraint returns the full list itself, not a copy, so the shown
            // and full lists become the same object again.
            if (constraint == null || constraint.length() == 0) {
                results.values = logModelListFilter;
                results.count = logModelListFilter.size();
            } else {
                List<HVI_Observation> itemFiltered = new ArrayList<>();
                // Searches the full list, so removed characters bring rows back.
                for (HVI_Observation data : logModelListFilter) {
                    // Matching is a case-insensitive substring test over log number, location,
                    // type, created date and category, in that order. For example, "ab" matches
                    // log number "LAB-7". The else-if chain adds a row at most once, even when
                    // several fields match.
                    if (data.getLog_number().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        itemFiltered.add(data);
                    } else if (data.getLocation().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        itemFiltered.add(data);
                    } else if (data.getType().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        itemFiltered.add(data);
                    } else if (data.getCreated_date().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        itemFiltered.add(data);
                    } else if (data.getCategory().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        itemFiltered.add(data);
                    }
                }
                results.values = itemFiltered;
                results.count = itemFiltered.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the main thread. Whatever list performFiltering built becomes the shown
            // list, even an empty one, and the whole list is redrawn.
            if (results.count == 0) {
                logModelList = (List<HVI_Observation>) results.values;
                notifyDataSetChanged();
            } else {
                logModelList = (List<HVI_Observation>) results.values;
                notifyDataSetChanged();
            }
        }
    }
}
