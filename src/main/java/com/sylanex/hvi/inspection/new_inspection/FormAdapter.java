package com.sylanex.hvi.inspection.new_inspection;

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
import com.sylanex.hvi.inspection_form.HVI_Checklist1;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter of the form picker dialogs (inspection Step1 and daily Step1): one row per
 * form with its number, name and description, and a name and description search.
 * <p>
 * formList is what is shown and formListOrg the full set. Both start as the caller's own list, not
 * a copy, so a caller that clears and refills its list and calls notifyDataSetChanged (the tab
 * switch of the pickers) changes what is shown, as long as no search result is on screen. A search
 * replaces formList with a new list of matches; resetData brings the caller's list back.
 */
public class FormAdapter extends RecyclerView.Adapter<FormAdapter.MyViewHolder> implements Filterable {

    private List<HVI_Checklist1> formList;
    private List<HVI_Checklist1> formListOrg;
    private Context mContext;
    private ItemClickListener clickListener;
    private Filter oFilter;

    public FormAdapter(Context mContext, List<HVI_Checklist1> formList) {
        this.mContext = mContext;
        this.formList = formList;
        this.formListOrg = formList;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.form_row, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        HVI_Checklist1 item = formList.get(position);
        // Numbers follow the shown position, so they start again at 1 in a search result.
        holder.tv1.setText((position + 1) + ". " + item.getGroup_name());
        // Assigned forms are built from the name only and have no description.
        String description = item.getDescription();
        if (description != null && !description.trim().isEmpty()) {
            holder.tv2.setVisibility(View.VISIBLE);
            holder.tv2.setText(description);
        } else {
            holder.tv2.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return formList.size();
    }

    /**
     * The form at a position of the shown list, which is the position a click reports.
     */
    public HVI_Checklist1 getItem(int position) {
        return formList.get(position);
    }

    /**
     * Shows the caller's full list again and redraws it.
     */
    public void resetData() {
        formList = formListOrg;
        notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {
        if (oFilter == null) {
            oFilter = new FormFilter();
        }
        return oFilter;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv1, tv2;

        MyViewHolder(View itemView) {
            super(itemView);
            tv1 = itemView.findViewById(R.id.tv1);
            tv2 = itemView.findViewById(R.id.tv2);

            // getAdapterPosition() is NO_POSITION while a layout change is pending; such a click
            // is dropped.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = getAdapterPosition();
                    if (clickListener != null && position != RecyclerView.NO_POSITION) {
                        clickListener.onClick(view, position);
                    }
                }
            });
        }
    }

    public interface ItemClickListener {
        void onClick(View view, int position);
    }

    // allows clicks events to be caught
    public void setClickListener(ItemClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

    private class FormFilter extends Filter {
        /**
         * Runs on a background thread. A case-insensitive substring match on the name, or on the
         * description when the name does not match. An empty query gives the full list back.
         */
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults oReturn = new FilterResults();
            if (constraint == null || constraint.length() == 0) {
                oReturn.values = formListOrg;
                oReturn.count = formListOrg.size();
            } else {
                String query = constraint.toString().toUpperCase();
                List<HVI_Checklist1> results = new ArrayList<>();
                // Searches the full list, so every query sees every form.
                for (HVI_Checklist1 item : formListOrg) {
                    String name = item.getGroup_name();
                    String description = item.getDescription();
                    if (name != null && name.toUpperCase().contains(query)) {
                        results.add(item);
                    } else if (description != null && description.toUpperCase().contains(query)) {
                        results.add(item);
                    }
                }
                oReturn.values = results;
                oReturn.count = results.size();
            }
            return oReturn;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // An empty result is shown as an empty list, with a toast saying nothing matched.
            if (results.count == 0 && constraint != null && constraint.length() > 0) {
                Toast.makeText(mContext, mContext.getString(R.string.noResult), Toast.LENGTH_SHORT).show();
            }
            formList = (List<HVI_Checklist1>) results.values;
            notifyDataSetChanged();
        }
    }
}
