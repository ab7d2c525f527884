/*
 * Turns incident records into list rows and narrows them by search text. getCount, getItem and
 * getView all read the shown list. ReportFilter builds a new list from the full one, and
 * publishResults installs it as the shown list. resetData points the shown list back at the full
 * one. Row views are reused through Holder, which caches each row's child views.
 */
package com.sylanex.hvi.incident_report;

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
import com.sylanex.hvi.R;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter for incident rows with a text filter. reportListOrg holds the full list and
 * reportList holds what is currently shown.
 */
public class AcidentalReportAdapter extends ArrayAdapter<HVI_Acidental> implements Filterable {

    Context mContext;
    private LayoutInflater mInflater;
    private List<HVI_Acidental> reportListOrg;
    private List<HVI_Acidental> reportList;

    private Filter reportFilter;

    /**
     * The same list object goes to ArrayAdapter and to both fields. ArrayAdapter methods such as
     * remove therefore change the full list as well. The shown list becomes a separate object only
     * after a filter publishes a new one.
     */
    public AcidentalReportAdapter(Context context, List<HVI_Acidental> reports) {
        super(context, R.layout.acidental_row, reports);
        mContext = context;
        this.reportListOrg = reports;
        this.reportList = reports;
        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * The count and items come from the shown list, so a filtered result fixes which positions
     * exist.
     */
    public int getCount() {
        return reportList.size();
    }

    public HVI_Acidental getItem(int position) {
        return reportList.get(position);
    }

    /**
     * The row id is the record's hash code, not its position.
     */
    public long getItemId(int position) {
        return reportList.get(position).hashCode();
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        if (convertView == null) {
            // Holder pattern, same as for ListView
            holder = new Holder();
            convertView = mInflater.inflate(R.layout.acidental_row, null);
            holder.tv1 = (TextView) convertView.findViewById(R.id.tv1);
            holder.tv2 = (TextView) convertView.findViewById(R.id.tv2);
            holder.tv3 = (TextView) convertView.findViewById(R.id.tv3);
            holder.tv4 = (TextView) convertView.findViewById(R.id.tv4);
            holder.tv5 = (TextView) convertView.findViewById(R.id.tv5);
            holder.tv6 = (TextView) convertView.findViewById(R.id.tv6);
            holder.cloud = (ImageView) convertView.findViewById(R.id.cloud);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        HVI_Acidental report = getItem(position);
        holder.tv1.setText(report.getIncident_number());
        holder.tv2.setText(report.getIncident_date() + " " + report.getIncident_time());
        holder.tv3.setText(report.getVehicle_name());
        holder.tv4.setText(report.getVehicle_number());
        holder.tv5.setText(report.getLocation());
        holder.tv6.setText(report.getReportedby());
        // Prefixing "" turns a null flag into the text "null". That is not "0", so it shows the
        // cloud-done icon. Only an exact "0" shows cloud-off.
        String uploaded = "" + report.getUploaded();
        if (uploaded.equals("0")) {
            holder.cloud.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_file_cloud_off));
        } else {
            holder.cloud.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_file_cloud_done));

        }

        return convertView;
    }

    /**
     * Does not notify the view on its own. Callers filter right after, and publishResults then
     * refreshes the rows.
     */
    public void resetData() {
        reportList = reportListOrg;
    }

    public Filter getFilter() {
        // One filter is created on first use and then reused for every query.
        if (reportFilter == null)
            reportFilter = new ReportFilter();

        return reportFilter;
    }

    private class ReportFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Filter runs this method off the UI thread, so it only reads the full list and builds
            // a new one. It leaves the shown list alone.
            FilterResults results = new FilterResults();
            if (constraint == null || constraint.length() == 0) {
                // An empty or null query gives back the full list object itself, not a copy.
                results.values = reportListOrg;
                results.count = reportListOrg.size();
            } else {
                List<HVI_Acidental> FilterList = new ArrayList<HVI_Acidental>();
                // The filter searches the full list, so deleting text widens the result again.
                // Vehicle number, vehicle name, location and reporter are matched as substrings,
                // ignoring case, and a null in any of them throws.
                for (HVI_Acidental p : reportListOrg) {
                    if (p.getVehicle_number().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        FilterList.add(p);
                    } else if (p.getVehicle_name().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        FilterList.add(p);

                    } else if (p.getLocation().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        FilterList.add(p);
                    }else if (p.getReportedby().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        FilterList.add(p);
                    }
                }
                results.values = FilterList;
                results.count = FilterList.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Both branches replace the shown list and refresh the rows. Zero matches therefore
            // shows an empty list.
            if (results.count == 0) {
                reportList = (List<HVI_Acidental>) results.values;
                notifyDataSetChanged();
            } else {
                reportList = (List<HVI_Acidental>) results.values;
                notifyDataSetChanged();

            }
        }
    }

    /**
     * Caches one row's child views in the row's tag, so reused rows skip findViewById.
     */
    public class Holder {
        TextView tv1, tv2, tv3, tv4, tv5, tv6;
        ImageView cloud;
    }
}
