/*
 * Backs a ListView of HVI_Checklist1 rows, numbering each row and showing its group name and
 * description, and filters the rows by a case-insensitive text match. It holds two list
 * references. The shown one is read by getCount, getItem and getView. The one passed in is
 * restored by resetData and by an empty query. A filter pass searches the list passed in.
 */
package com.sylanex.hvi.inspection_form;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sylanex.hvi.R;

import java.util.ArrayList;
import java.util.List;

public class FormAdapterCustom extends ArrayAdapter<HVI_Checklist1> implements Filterable {

    /**
     * Rows currently shown; replaced by each published filter result.
     */
    private List<HVI_Checklist1> formList;
    /**
     * The list given to the constructor, used as the unfiltered set.
     */
    private List<HVI_Checklist1> formListOrg;
    Context mContext;
    private Filter HVI_Checklist1Filter;

    public FormAdapterCustom(Context context, List<HVI_Checklist1> list) {
        super(context, R.layout.checklist_new_row, list);
        this.formList = list;
        this.formListOrg = list;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return formList.size();
    }

    @Override
    public HVI_Checklist1 getItem(int i) {
        return formList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids follow HVI_Checklist1.hashCode rather than the row position.
        return formList.get(i).hashCode();
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final Holder holder;

        // A row is inflated once and its views cached in a Holder on the tag; recycled rows reuse
        // that Holder.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.checklist_new_row, null);
            holder = new Holder();
            holder.tv1 = (TextView) convertView.findViewById(R.id.tv_checklistNo);
            holder.tv2 = (TextView) convertView.findViewById(R.id.type);
            holder.layout = convertView.findViewById(R.id.layout);
            holder.check = convertView.findViewById(R.id.check);
            holder.description = convertView.findViewById(R.id.description);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        HVI_Checklist1 list = formList.get(position);

        // Numbering follows the shown list, so the first match of a filter is labelled "1."
        // whatever its place in the full list.
        int positionIngrid = position + 1;
        holder.tv1.setText(String.valueOf(positionIngrid + "."));
        holder.tv2.setText(list.getGroup_name());
        holder.description.setText(list.getDescription());

        return convertView;
    }

    public void resetData() {
        formList = formListOrg;
    }

    @Override
    public Filter getFilter() {
        if (HVI_Checklist1Filter == null)
            HVI_Checklist1Filter = new FormFilter();

        return HVI_Checklist1Filter;
    }

    private class FormFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults oReturn = new FilterResults();
            List<HVI_Checklist1> results = new ArrayList<>();
            if (constraint != null) {
                if (constraint.length() != 0) {
                    for (HVI_Checklist1 b : formListOrg) {
                        if (b.getGroup_name().toUpperCase().contains(constraint.toString().toUpperCase())) {
                            results.add(b);
                        } else {
                            if (b.getDescription() != null)
                                if (b.getDescription().toUpperCase().contains(constraint.toString().toUpperCase())) {
                                    results.add(b);
                                }
                        }
                    }
                    oReturn.values = results;
                    oReturn.count = results.size();
                } else {
                    oReturn.values = formListOrg;
                    oReturn.count = formListOrg.size();

                }
            } else {
                oReturn.values = formListOrg;
                oReturn.count = formListOrg.size();
            }

            return oReturn;

        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            // An empty result still replaces the shown list, so the view goes blank, with a toast
            // saying there are no results.
            if (results.count == 0) {
                Toast.makeText(mContext, mContext.getString(R.string.noResult), Toast.LENGTH_SHORT).show();
                formList = (List<HVI_Checklist1>) results.values;
                notifyDataSetChanged();
            } else {
                formList = (List<HVI_Checklist1>) results.values;
                notifyDataSetChanged();
            }
        }

    }

    /**
     * Caches the row's views so getView avoids repeated lookups.
     */
    public class Holder {
        TextView tv1;
        TextView tv2;
        TextView description;
        LinearLayout layout;
        ImageView check;

    }


}
