/*
 * Turns a list of inspection records into history rows: getView fills six text lines and rebuilds
 * two numbered lists of repair and replace items from '^'-separated strings. Two list references
 * are kept, the full list and the one currently shown. getCount, getItem and getView read only the
 * shown one, HistoryFilter swaps it for the subset matching the vehicle name, and resetData points
 * it back at the full list.
 */
package com.sylanex.hvi.inspection;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sylanex.hvi.R;
import com.sylanex.hvi.R;

import java.util.ArrayList;
import java.util.List;

public class HistoryAdapter extends ArrayAdapter<HVI_Dashboard> implements Filterable {
    Context mContext;
    /**
     * Both start as the list object passed to the constructor, which ArrayAdapter also holds;
     * filtering replaces only historyList, and historyListOrg is never reassigned, so it keeps the
     * full set.
     */
    private List<HVI_Dashboard> historyListOrg, historyList;
    private Filter historyFilter;

    public HistoryAdapter(Context context, List<HVI_Dashboard> hVIVehiclesSyncList) {
        super(context, R.layout.history_row, hVIVehiclesSyncList);
        this.historyListOrg = hVIVehiclesSyncList;
        this.historyList = hVIVehiclesSyncList;
        mContext = context;
    }

    @Override
    public int getCount() {
        return historyList.size();
    }

    @Override
    public HVI_Dashboard getItem(int id) {
        return historyList.get(id);
    }

    @Override
    public long getItemId(int position) {
        // HVI_Dashboard does not override hashCode, so this is the object's identity hash: it is
        // stable while the same objects are shown, but two records with identical data get
        // different ids.
        return historyList.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh Holder is made on each call but is kept only when a row is inflated; a recycled
        // row replaces it with the Holder stored in its tag.
        Holder holder = new Holder();

        if (convertView == null) {
            LayoutInflater inflater;
            inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with a null parent means the root layout attributes in history_row are not
            // applied as layout params.
            convertView = inflater.inflate(R.layout.history_row, null);
            holder.tv1 = (TextView) convertView.findViewById(R.id.tv1);
            holder.tv2 = (TextView) convertView.findViewById(R.id.tv2);
            holder.tv3 = (TextView) convertView.findViewById(R.id.tv3);
            holder.tv4 = (TextView) convertView.findViewById(R.id.tv4);
            holder.tv5 = (TextView) convertView.findViewById(R.id.tv5);
            holder.tv6 = (TextView) convertView.findViewById(R.id.tv6);
            holder.tv7 = (TextView) convertView.findViewById(R.id.repairLvl);
            holder.tv8 = (TextView) convertView.findViewById(R.id.replaceLvl);
            holder.layout1 = (LinearLayout) convertView.findViewById(R.id.layout1);
            holder.layout2 = (LinearLayout) convertView.findViewById(R.id.layout2);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        HVI_Dashboard hVIVehiclesSync = getItem(position);
        // Concatenation turns a null field into the text "null", so a missing value shows as " :
        // null".
        holder.tv1.setText(" : " + hVIVehiclesSync.getReport_no());
        holder.tv2.setText(" : " + hVIVehiclesSync.getInspection_date());
        holder.tv3.setText(" : " + hVIVehiclesSync.getMaintenance_required());
        holder.tv4.setText(" : " + hVIVehiclesSync.getMaintenance_priority());

        holder.tv5.setText(" : " + hVIVehiclesSync.getVehicle_status());
        holder.tv6.setText(" : " + hVIVehiclesSync.getRemark());

        String repair = hVIVehiclesSync.getRepair();
        String replace_note = hVIVehiclesSync.getReplace();
        // Rows are recycled, so both containers are cleared and their headings re-added first;
        // without this a reused row would keep the previous record's items under its headings.
        holder.layout1.removeAllViews();
        holder.layout2.removeAllViews();

        holder.layout1.addView(holder.tv7);
        holder.layout2.addView(holder.tv8);

        String[] repairArray;

        try {
            // The regex treats any run of '^' as one separator, and String.split drops trailing
            // empty pieces, so "a^^b^" gives ["a","b"]. A null repair throws inside the try, and
            // the section then shows only its heading.
            repairArray = repair.split("\\^+");

            for (int i = 0; i < repairArray.length; i++) {
                LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                TextView tView = new TextView(mContext);
                tView.setLayoutParams(lparams);

                tView.setTextColor(ColorStateList.valueOf(Color.WHITE));
                // Numbering starts at 0 and uses the array index, so a blank piece is skipped but
                // still uses up its number.
                tView.setText(i + ". " + repairArray[i]);
                if (!repairArray[i].trim().isEmpty()) {
                    holder.layout1.addView(tView);
                }
            }
        } catch (Exception ignored) {

        }
        String[] replace_noteArray;
        try {
            // The replace text is split the same way; the local replace_note holds getReplace(),
            // not getReplace_note().
            replace_noteArray = replace_note.split("\\^+");

            for (int i = 0; i < replace_noteArray.length; i++) {
                LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                TextView tView = new TextView(mContext);
                tView.setLayoutParams(lparams);

                tView.setTextColor(ColorStateList.valueOf(Color.WHITE));
                tView.setText(i + ". " + replace_noteArray[i]);
                if (!replace_noteArray[i].trim().isEmpty()) {
                    holder.layout2.addView(tView);
                }
            }
        } catch (Exception ignored) {

        }

        return convertView;
    }

    public void resetData() {
        // Only swaps the reference back and does not call notifyDataSetChanged, so the caller must
        // do that for the list to redraw.
        historyList = historyListOrg;
    }

    @Override
    public Filter getFilter() {
        // Created once and reused, so repeated getFilter calls share one HistoryFilter.
        if (historyFilter == null) {
            historyFilter = new HistoryFilter();
        }
        return historyFilter;
    }

    private class HistoryFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults result = new FilterResults();
            // Matches the vehicle name without regard to case against the full list.
            if (constraint != null && constraint.length() != 0) {
                List<HVI_Dashboard> chatMessageList1 = new ArrayList<HVI_Dashboard>();
                for (HVI_Dashboard mList : historyListOrg) {
                    if (mList.getVehicleName().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        chatMessageList1.add(mList);
                    } else {
                        chatMessageList1.remove(mList);
                    }
                }
                result.values = chatMessageList1;
                result.count = chatMessageList1.size();

            } else {
                result.values = historyListOrg;
                result.count = historyListOrg.size();
            }
            return result;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults result) {
            // Runs on the UI thread; both branches install the result and redraw, and an empty
            // result also shows a noResult toast while the list goes blank.
            if (result.count == 0) {
                Toast.makeText(mContext, R.string.noResult, Toast.LENGTH_SHORT).show();
                historyList = (List<HVI_Dashboard>) result.values;
                notifyDataSetChanged();
            } else {
                historyList = (List<HVI_Dashboard>) result.values;
                notifyDataSetChanged();
            }
        }
    }

    public class Holder {
        /**
         * tv7 and tv8 hold the repairLvl and replaceLvl headings that getView re-adds to layout1
         * and layout2 on every call.
         */
        TextView tv1, tv2, tv3, tv4, tv5, tv6, tv7, tv8;
        LinearLayout layout1, layout2;
    }

}
