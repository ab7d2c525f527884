/*
 * Binds daily inspection records to list rows and filters them by search text. inspectionList
 * holds the rows on screen and is what positions refer to, while inspectionListFilter holds the
 * full list that searches run against. The filter builds a matching list and swaps it in as the
 * shown one; an empty search or resetData points the shown list back at the full one. Each row
 * marks its inspection days, shows or hides the inspection button by submitted state and age, and
 * shows a cloud-off icon for records not uploaded. Taps go to two listeners with the row's adapter
 * position.
 */
package com.sylanex.hvi.daily_inspection;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.sylanex.hvi.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DailyInspectionAdapter extends RecyclerView.Adapter<DailyInspectionAdapter.MyViewHolder> implements Filterable {
    /**
     * The list the rows show; the filter and resetData replace it.
     */
    private List<HVI_DailyInspection> inspectionList;
    /**
     * The full list that searches run against; removeItem also updates it while a search result is
     * shown.
     */
    private List<HVI_DailyInspection> inspectionListFilter;
    private Context mContext;
    private ItemClickListener clickListener;
    private StatusClickListener statusClickListener;
    /**
     * Created once by getFilter and reused after that.
     */
    private Filter oFilter;

    public DailyInspectionAdapter(Context mContext, List<HVI_DailyInspection> inspectionList) {
        this.inspectionList = inspectionList;
        // Both fields point at the same list object, so addItem also changes the full list until
        // a filter swaps in a different list.
        this.inspectionListFilter = inspectionList;
        this.mContext = mContext;
    }

    @NonNull
    @Override
    public DailyInspectionAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.dailylist_row, parent, false);
        return new DailyInspectionAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull DailyInspectionAdapter.MyViewHolder holder, int position) {
        // The position indexes the shown list, which may be a filtered copy.
        HVI_DailyInspection model = inspectionList.get(position);
        // The "" + prefix shows a null value as the text null.
        holder.tv_report_number.setText("" + model.getReport_number());
        holder.tv_vehicle.setText("" + model.getVehicle_number() + " - " + model.getVehicleName());
        holder.tv_date.setText("" + model.getCreated_date());

        // The day string is split on runs of one or more ^ characters, so 1^^3^0 gives 1, 3 and 0
        // and marks d1, d3 and d7. An empty part from a leading ^ matches no day.
        List<String> items = Arrays.asList(model.getDaily_day().split("\\^+"));
        // Each day first goes back to its default look, so a recycled view keeps no green days
        // from a row shown earlier in it.
        TextView[] days = {holder.d1, holder.d2, holder.d3, holder.d4, holder.d5, holder.d6, holder.d7};
        for (int i = 0; i < days.length; i++) {
            ViewCompat.setBackground(days[i], holder.dayBackgrounds[i]);
            days[i].setTextColor(holder.dayTextColors[i]);
        }
        // d1 to d6 match the values 1 to 6 and d7 matches 0. The checks are separate ifs, so
        // several days can be marked on one row.
        if (items.contains("1")) {
            holder.d1.setBackgroundResource(R.drawable.day_green);
            holder.d1.setTextColor(mContext.getResources().getColor(R.color.white));
        } if (items.contains("2")) {
            holder.d2.setBackgroundResource(R.drawable.day_green);
            holder.d2.setTextColor(mContext.getResources().getColor(R.color.white));
        } if (items.contains("3")) {
            holder.d3.setBackgroundResource(R.drawable.day_green);
            holder.d3.setTextColor(mContext.getResources().getColor(R.color.white));
        } if (items.contains("4")) {
            holder.d4.setBackgroundResource(R.drawable.day_green);
            holder.d4.setTextColor(mContext.getResources().getColor(R.color.white));
        } if (items.contains("5")) {
            holder.d5.setBackgroundResource(R.drawable.day_green);
            holder.d5.setTextColor(mContext.getResources().getColor(R.color.white));
        } if (items.contains("6")) {
            holder.d6.setBackgroundResource(R.drawable.day_green);
            holder.d6.setTextColor(mContext.getResources().getColor(R.color.white));
        } if (items.contains("0")) {
            holder.d7.setBackgroundResource(R.drawable.day_green);
            holder.d7.setTextColor(mContext.getResources().getColor(R.color.white));
        }
        String created_date = model.getCreated_date();
        String submited = model.getSubmited();

        // The cutoff is now minus seven days, time of day included. With now at 10:00, a record
        // created seven days ago at 09:00 is older than the cutoff and loses the button, while one
        // created that day at 11:00 keeps it.
        Calendar cal = Calendar.getInstance();
        cal.setTime(cal.getTime());
        cal.add(Calendar.DAY_OF_YEAR, -7);
        Date last_7day = cal.getTime();
        // Created dates must match this English pattern: day, three-letter month, four-digit year,
        // then a 12-hour hh:mm and an AM or PM marker.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.ENGLISH);
        if (created_date != null) {
            try {
                if (submited != null) {
                    // A submitted value of 1, in any case, hides the button whatever the date; any
                    // other value goes on to the age check.
                    if (submited.equalsIgnoreCase("1")) {
                        holder.inspection_btn.setVisibility(View.GONE);
                    } else {
                        if (last_7day.after(sdf.parse(created_date))) {
                            holder.inspection_btn.setVisibility(View.GONE);
                        } else {
                            holder.inspection_btn.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    if (last_7day.after(sdf.parse(created_date))) {
                        holder.inspection_btn.setVisibility(View.GONE);
                    } else {
                        holder.inspection_btn.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception ex) {
            }
        } else {
            // With no created date there is no age check, so only a submitted value of 1 hides the
            // button.
            if (submited != null) {
                if (submited.equalsIgnoreCase("1")) {
                    holder.inspection_btn.setVisibility(View.GONE);
                } else {
                    holder.inspection_btn.setVisibility(View.VISIBLE);
                }
            } else {
                holder.inspection_btn.setVisibility(View.VISIBLE);
            }
        }
        // The concatenation turns a null uploaded value into the text null, so only an exact 0
        // shows the cloud-off icon and null hides it.
        String uploaded = "" + model.getUploaded();
        if (uploaded.equals("0")) {
            holder.cloud.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_file_cloud_off));
            holder.cloud.setVisibility(View.VISIBLE);
        } else {
            holder.cloud.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // Counts the shown list, so after filtering only the matches are counted.
        return inspectionList.size();
    }

    public void removeItem(int position) {
        // Changes the list that is currently shown and, when that is a filtered copy, the full list.
        HVI_DailyInspection removed = inspectionList.remove(position);
        if (inspectionListFilter != inspectionList) {
            inspectionListFilter.remove(removed);
        }
        notifyItemRemoved(position);
    }

    public void addItem(HVI_DailyInspection inspection) {
        inspectionList.add(inspection);
        notifyDataSetChanged();
    }

    public HVI_DailyInspection getItem(int position) {
        // Positions from the click listeners index this same shown list, so they can be passed
        // here directly.
        return inspectionList.get(position);
    }

    public void setClickListener(ItemClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

    public void setStatusClickListener(StatusClickListener statusClickListener) {
        this.statusClickListener = statusClickListener;
    }

    public void resetData() {
        // Points the shown list back at the full list without notifying the RecyclerView; the
        // caller must trigger a redraw for the change to appear.
        inspectionList = inspectionListFilter;
    }

    public Filter getFilter() {
        if (oFilter == null) {
            oFilter = new seaerchFilter();
        }
        return oFilter;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv_vehicle, tv_date, tv_report_number;
        MaterialButton inspection_btn;
        ImageView action;
        TextView d1, d2, d3, d4, d5, d6, d7;
        ImageView cloud;
        /**
         * Each day view's inflated background and text colors are captured once here, so binding
         * can restore them before it marks days.
         */
        Drawable[] dayBackgrounds;
        ColorStateList[] dayTextColors;

        public MyViewHolder(View view) {
            super(view);
            tv_vehicle = view.findViewById(R.id.tv_vehicle);
            tv_date = view.findViewById(R.id.tv_date);
            tv_report_number = view.findViewById(R.id.tv_report_number);
            inspection_btn = view.findViewById(R.id.inspection_btn);
            d1 = view.findViewById(R.id.d1);
            d2 = view.findViewById(R.id.d2);
            d3 = view.findViewById(R.id.d3);
            d4 = view.findViewById(R.id.d4);
            d5 = view.findViewById(R.id.d5);
            d6 = view.findViewById(R.id.d6);
            d7 = view.findViewById(R.id.d7);
            TextView[] days = {d1, d2, d3, d4, d5, d6, d7};
            dayBackgrounds = new Drawable[days.length];
            dayTextColors = new ColorStateList[days.length];
            for (int i = 0; i < days.length; i++) {
                dayBackgrounds[i] = days[i].getBackground();
                dayTextColors[i] = days[i].getTextColors();
            }
            cloud = view.findViewById(R.id.cloud);
            action = view.findViewById(R.id.action);
            action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the row is
                        // being removed or the data is changing; the value is passed on unchanged.
                        clickListener.onClick(v, getAdapterPosition());
                    }
                }
            });
            inspection_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (statusClickListener != null) {
                        statusClickListener.onClick(v, getAdapterPosition());
                    }
                }
            });
        }
    }

    private class seaerchFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Filter runs this method on a worker thread and publishResults on the main thread, so
            // only publishResults changes the shown list.
            FilterResults results = new FilterResults();
            // Null or empty text returns the full list object itself rather than a copy, so the
            // shown list and the full list become the same object again.
            if (constraint != null && constraint.length() != 0) {

                List<HVI_DailyInspection> filteredDataList = new ArrayList<HVI_DailyInspection>();
                // Searches the full list, so deleting letters widens the result again.
                for (HVI_DailyInspection vi : inspectionListFilter) {
                    // Matching is a case-insensitive substring test on vehicle number, vehicle
                    // name, VIN and report number. The else-if chain adds a record only once even
                    // when several fields match; for example, the text ab matches a vehicle name
                    // of Cab 12.
                    if (vi.getVehicle_number().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        filteredDataList.add(vi);
                    } else if (vi.getVehicleName().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        filteredDataList.add(vi);
                    } else if (vi.getVehicle_number().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        filteredDataList.add(vi);
                    } else if (vi.getVin_number().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        filteredDataList.add(vi);
                    } else if (vi.getReport_number().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        filteredDataList.add(vi);
                    }
                }

                results.count = filteredDataList.size();
                results.values = filteredDataList;
            } else {
                results.values = inspectionListFilter;
                results.count = inspectionListFilter.size();

            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint,
                                      FilterResults results) {

            // The result replaces the shown list and every row is redrawn; a count of zero leaves
            // an empty list, so no rows show.
            if (results.count == 0) {
                inspectionList = (List<HVI_DailyInspection>) results.values;
                notifyDataSetChanged();
            } else {
                inspectionList = (List<HVI_DailyInspection>) results.values;
                notifyDataSetChanged();
            }

        }
    }

    /**
     * Receives taps on a row's action icon, with the adapter position in the shown list.
     */
    public interface ItemClickListener {
        void onClick(View view, int position);
    }

    /**
     * Receives taps on a row's inspection button, which binding hides for submitted records and
     * records past the seven-day cutoff.
     */
    public interface StatusClickListener {
        void onClick(View view, int position);
    }
}
