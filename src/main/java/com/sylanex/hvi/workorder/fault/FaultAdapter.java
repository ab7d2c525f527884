/*
 * Multi-select list of a vehicle's reported faults, shown in the fault picker dialogs of
 * TaskFragment and RequestTaskFragment. A tap on a row toggles its is_checked flag ("1" checked,
 * "0" not) and its tick; getSelected returns every checked fault of the full list, so choices made
 * before a search narrowed the rows are kept. faultModelList is what the rows show and
 * faultModelListFilter the list the adapter was built with; filtering swaps a matching list into
 * faultModelList and resetData puts the full one back.
 */
package com.sylanex.hvi.workorder.fault;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sylanex.hvi.R;
import com.sylanex.hvi.workorder.task.HVI_WO_Task;

import java.util.ArrayList;
import java.util.List;

public class FaultAdapter extends RecyclerView.Adapter<FaultAdapter.MyViewHolder> implements Filterable {
    private List<HVI_WO_Task> faultModelList;
    private List<HVI_WO_Task> faultModelListFilter;
    private Filter oFilter;
    private Context mContext;

    public FaultAdapter(Context mContext, List<HVI_WO_Task> faultModelList) {
        this.faultModelList = faultModelList;
        this.faultModelListFilter = faultModelList;
        this.mContext = mContext;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.wo_fault_row, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        holder.bind(faultModelList.get(position));
    }

    @Override
    public int getItemCount() {
        return faultModelList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv1, tv2, tv3;
        ImageView check;

        MyViewHolder(View view) {
            super(view);
            tv1 = view.findViewById(R.id.tv1);
            tv2 = view.findViewById(R.id.tv2);
            tv3 = view.findViewById(R.id.tv3);
            check = view.findViewById(R.id.check);
        }

        void bind(final HVI_WO_Task item) {
            tv1.setText(item.getTask_name());
            String inspection_number = item.getInspection_number();
            tv2.setText(inspection_number != null ? inspection_number : "");
            tv3.setText(item.getAdded_date());
            check.setVisibility(isChecked(item) ? View.VISIBLE : View.GONE);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    item.setIs_checked(isChecked(item) ? "0" : "1");
                    check.setVisibility(isChecked(item) ? View.VISIBLE : View.GONE);
                }
            });
        }
    }

    private boolean isChecked(HVI_WO_Task item) {
        return item.getIs_checked() != null && item.getIs_checked().equals("1");
    }

    /**
     * The checked faults of the whole list, in list order, whatever the current search shows.
     */
    public ArrayList<HVI_WO_Task> getSelected() {
        ArrayList<HVI_WO_Task> list = new ArrayList<>();
        for (int i = 0; i < faultModelListFilter.size(); i++) {
            if (isChecked(faultModelListFilter.get(i))) {
                list.add(faultModelListFilter.get(i));
            }
        }
        return list;
    }

    public void resetData() {
        faultModelList = faultModelListFilter;
    }

    @Override
    public Filter getFilter() {
        if (oFilter == null) {
            oFilter = new FaultFilter();
        }
        return oFilter;
    }

    private class FaultFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults oReturn = new FilterResults();
            List<HVI_WO_Task> results = new ArrayList<>();
            if (constraint != null && constraint.length() != 0) {
                String query = constraint.toString().toUpperCase();
                // Case-insensitive match on the fault name, then on the inspection number.
                for (HVI_WO_Task c : faultModelListFilter) {
                    if (c.getTask_name() != null && c.getTask_name().toUpperCase().contains(query)) {
                        results.add(c);
                    } else if (c.getInspection_number() != null && c.getInspection_number().toUpperCase().contains(query)) {
                        results.add(c);
                    }
                }
                oReturn.values = results;
                oReturn.count = results.size();
            } else {
                oReturn.values = faultModelListFilter;
                oReturn.count = faultModelListFilter.size();
            }
            return oReturn;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            faultModelList = (List<HVI_WO_Task>) results.values;
            notifyDataSetChanged();
        }
    }
}
