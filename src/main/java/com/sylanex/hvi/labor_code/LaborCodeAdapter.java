/*
 * Backs the labor code RecyclerView with two list references: laborModelList is what is displayed
 * and indexed by position, while laborCodeModelListFilter stays the full list that the search runs
 * over. A filter replaces the displayed list with a new subset, and resetData or an empty query
 * points it back at the full list. Add and remove keep both lists in step when they differ. Each
 * row binds three text fields and reports taps, with the current adapter position, to the listener
 * given to setClickListener.
 */
package com.sylanex.hvi.labor_code;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sylanex.hvi.R;

import java.util.ArrayList;
import java.util.List;

public class LaborCodeAdapter extends RecyclerView.Adapter<LaborCodeAdapter.MyViewHolder> implements Filterable {

    /**
     * The list currently shown; getItem, binding and the item count all read from it, so positions
     * match the filtered view.
     */
    private List<HVI_Labor> laborModelList;
    /**
     * The full list; filtering reads it and nothing here reassigns it.
     */
    private List<HVI_Labor> laborCodeModelListFilter;
    private Context mContext;
    private Filter oFilter;
    private ItemClickListener clickListener;

    /**
     * Both references point to the same list passed in, so changes made through update also
     * appear in the "full" list until a filter replaces laborModelList; add and remove always do.
     */
    public LaborCodeAdapter(Context context, List<HVI_Labor> laborList) {
        this.laborModelList = laborList;
        this.laborCodeModelListFilter = laborList;
        this.mContext = context;
    }

    public HVI_Labor getItem(int id) {
        return laborModelList.get(id);
    }

    public void removeItem(int position) {
        HVI_Labor removed = laborModelList.remove(position);
        if (laborModelList != laborCodeModelListFilter) {
            // Removal from the full list goes by equals, which HVI_Labor does not override, so it
            // drops this exact object.
            laborCodeModelListFilter.remove(removed);
        }
        // notify the item removed by position
        // to perform recycler view delete animations
        notifyItemRemoved(position);
    }

    public void addItem(HVI_Labor item) {
        laborModelList.add(item);
        if (laborModelList != laborCodeModelListFilter) {
            laborCodeModelListFilter.add(item);
        }
        // While a filter is active the new item is appended to both lists, so it shows even if it
        // does not match the current query.
        notifyDataSetChanged();
    }

    public void updateItem(int position, HVI_Labor item) {
        // Only the displayed list is written; when a filter is active the full list keeps the old
        // object, so clearing the search shows the earlier values.
        laborModelList.set(position, item);
        notifyItemChanged(position, item);
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.labor_code_row, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

        holder.bind(laborModelList.get(position));
    }

    @Override
    public int getItemCount() {
        return laborModelList.size();
    }

    public void setClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void resetData() {
        // Points the displayed list back at the full list without notifying; the filter call that
        // follows does the refresh.
        laborModelList = laborCodeModelListFilter;
    }

    @Override
    public Filter getFilter() {
        // Created once and reused, so repeated calls return the same filter.
        if (oFilter == null) {
            oFilter = new seaerchFilter();
        }
        return oFilter;
    }

    private class seaerchFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults oReturn = new FilterResults();

            if ((constraint != null) && (constraint.length() != 0)) {
                List<HVI_Labor> nlaborCodeModelList = new ArrayList<>();

                // The search runs over the full list, so deleting characters widens the result
                // again.
                for (HVI_Labor p : laborCodeModelListFilter) {
                    // A row matches on a case-insensitive substring test of the code, then the
                    // rate, then the description; the else-if chain adds each item at most once,
                    // and a null description is skipped. For the query "ab", the code "LAB1"
                    // matches on its first test.
                    if (p.getLabor_code().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        nlaborCodeModelList.add(p);
                    }else if (p.getLabor_rate().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        nlaborCodeModelList.add(p);
                    }else if (p.getDescription() != null && p.getDescription().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        nlaborCodeModelList.add(p);
                    }
                }

                oReturn.values = nlaborCodeModelList;
                oReturn.count = nlaborCodeModelList.size();
            } else {
                // An empty or null query returns the full list object itself, so afterwards both
                // references point to the same list again.
                oReturn.values = laborCodeModelListFilter;
                oReturn.count = laborCodeModelListFilter.size();
            }
            return oReturn;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Both branches set the result; zero matches also shows a no-result toast and leaves
            // an empty list on screen.
            if (results.count == 0) {
                Toast.makeText(mContext, mContext.getString(R.string.noResult), Toast.LENGTH_SHORT).show();
                laborModelList = (List<HVI_Labor>) results.values;
                LaborCodeAdapter.this.notifyDataSetChanged();
            } else {
                laborModelList = (List<HVI_Labor>) results.values;
                LaborCodeAdapter.this.notifyDataSetChanged();
            }

        }
    }

    public interface ItemClickListener {
        void onClick(View view, int position);
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv1, tv2, tv3;

        MyViewHolder(View view) {
            super(view);
            tv1 = view.findViewById(R.id.tv1);
            tv2 = view.findViewById(R.id.tv2);
            tv3 = view.findViewById(R.id.tv3);
        }

        void bind(final HVI_Labor item) {
            // A null description is shown as " : null" because string concatenation prints null.
            tv1.setText(" : " + item.getLabor_code());
            tv2.setText(" : " + item.getLabor_rate());
            tv3.setText(" : " + item.getDescription());
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null)
                        clickListener.onClick(v, getAdapterPosition());

                }
            });

        }
    }
}
