/*
 * Binds work orders to rows of wo_history_row in a RecyclerView and filters them by text search.
 * Two list fields share the work: woModelList is what the rows show, and woModelListFilter keeps
 * the list the adapter was built with. Filtering swaps a new matching list into woModelList, and
 * resetData or an empty query puts the full one back. The source number picked at construction
 * changes the date column and the row's action icon. Row and action-icon taps go to one
 * ItemClickListener with the row's current position.
 */
package com.sylanex.hvi.workorder;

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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class WorkorderAdapter extends RecyclerView.Adapter<WorkorderAdapter.MyViewHolder> implements Filterable {

    /**
     * Both start as the same list object, so add, remove and update change the full list too until
     * a filter swaps woModelList for a new list; after that add and update change only the filtered
     * copy, while remove also removes from the full list.
     */
    private List<HVI_Workorder> woModelList, woModelListFilter;
    private Context mContext;
    private Filter oFilter;
    private ItemClickListener clickListener;
    private StatusClickListener statusClickListener;
    private String[] status, priority;
    private int[] status_color;
    /**
     * Compared with 2 (date hidden, checkbox action icon) and 3 (completion date shown); any other
     * value shows the due date.
     */
    private int source = 0;

    public WorkorderAdapter(Context mContext, List<HVI_Workorder> woModelList, int source) {
        this.woModelList = woModelList;
        this.woModelListFilter = woModelList;
        this.mContext = mContext;
        this.source = source;
        // Loaded once here; the status and color arrays are indexed by the parsed status, so they
        // must hold an entry for every status number the data can contain.
        this.status = mContext.getResources().getStringArray(R.array.wo_status);
        this.status_color = this.mContext.getResources().getIntArray(R.array.colorArray_lite);
        this.priority = this.mContext.getResources().getStringArray(R.array.priority);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.wo_history_row, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        HVI_Workorder woModel = woModelList.get(position);

        // A status that isn't a number, or is null, falls back to index 0; for example "3" selects
        // status[3] and status_color[3].
        int selected = 0;
        try {
            selected = Integer.parseInt(woModel.getWo_status());
        } catch (Exception e) {
            selected = 0;
        }
        String assign_id = woModel.getAssigned_name();
        // Assigned names are stored joined by "^"; "A^B" is shown as "A, B".
        if (assign_id != null)
            assign_id = assign_id.replace("^", ", ");

        holder.tv_vehicle.setText(woModel.getVehicle_number() + " - " + woModel.getVehicle_name());
        holder.tv_assign.setText(assign_id);
        holder.tv_title.setText(woModel.getWo_title());
        holder.tv_wo_number.setText(woModel.getWo_number());
        holder.tv_created.setText(woModel.getCreated_date());
        String duedate = woModel.getDue_date();

        if (source == 2) {
            holder.tv_date.setVisibility(View.GONE);
        } else if (source == 3) {
            holder.tv_date_lbl.setText(mContext.getString(R.string.completed) + " " + mContext.getString(R.string.on));
            holder.tv_date.setText(woModel.getCompletion_date());
        } else {
            holder.tv_date_lbl.setText(mContext.getString(R.string.due_by));
            holder.tv_date.setText(duedate);
        }

        // Status "4" never shows the overdue chip whatever the due date; other rows show it only
        // when the current time is past a readable due date.
        if ("4".equals(woModel.getWo_status())) {
            holder.chip_overdue.setVisibility(View.GONE);
        } else if (duedate != null && !duedate.equals("")) {
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.ENGLISH);
            Date curDate = null, dueDate = null;
            try {
                // The current time is formatted and parsed again so it carries the same minute
                // precision as the due date, with seconds dropped before the compare.
                curDate = sdf.parse(sdf.format(calendar.getTime()));
                dueDate = sdf.parse(woModel.getDue_date());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // If the due date doesn't match "dd-MMM-yyyy hh:mm a", parsing leaves dueDate null and
            // the chip stays hidden.
            if (dueDate != null && curDate.compareTo(dueDate) > 0) {
                holder.chip_overdue.setVisibility(View.VISIBLE);
            } else {
                holder.chip_overdue.setVisibility(View.GONE);
            }
        } else {
            holder.chip_overdue.setVisibility(View.GONE);
        }

        String priority = woModel.getWo_priority();
        // Priorities "1" to "4" run from green to red; any other value shows no icon.
        if (priority.equals("1")) {
            holder.img_priority.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_priority_green));
        } else if (priority.equals("2")) {
            holder.img_priority.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_priority_yellow));
        } else if (priority.equals("3")) {
            holder.img_priority.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_priority_red_lite));
        } else if (priority.equals("4")) {
            holder.img_priority.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_priority_red));
        } else {
            holder.img_priority.setImageDrawable(null);
        }
        holder.chip_status.setText(status[selected]);
        holder.chip_status.setChipBackgroundColor(ColorStateList.valueOf(status_color[selected]));

        // Joined with "" so it reads the same whether getUploaded returns a number or a string;
        // "0" marks a record not yet uploaded and shows the cloud-off icon.
        if (("" + woModel.getUploaded()).equals("0")) {
            holder.cloud.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_file_cloud_off));
            holder.cloud.setVisibility(View.VISIBLE);
        } else {
            holder.cloud.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        if (woModelList != null) {
            return woModelList.size();
        } else {
            return 0;
        }
    }


    /**
     * Binds its views once and sets its listeners at creation; the position is read at click time
     * with getAdapterPosition, so taps stay right after rows are added or removed.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv_vehicle, tv_date, tv_assign, tv_wo_number, tv_title, tv_created, tv_date_lbl;
        Chip chip_status, chip_overdue;
        ImageView img_priority, cloud;
        ImageView action;


        MyViewHolder(View view) {
            super(view);
            tv_vehicle = view.findViewById(R.id.tv_vehicle);
            tv_date_lbl = view.findViewById(R.id.tv_date_lbl);
            tv_date = view.findViewById(R.id.tv_date);
            tv_assign = view.findViewById(R.id.tv_assign);
            tv_title = view.findViewById(R.id.tv_title);
            tv_wo_number = view.findViewById(R.id.tv_wo_number);
            tv_created = view.findViewById(R.id.tv_created);
            img_priority = view.findViewById(R.id.img_priority);
            chip_status = view.findViewById(R.id.chip_status);
            chip_overdue = view.findViewById(R.id.chip_overdue);
            cloud = view.findViewById(R.id.cloud);
            action = view.findViewById(R.id.action);

            // In source 2 the action icon is swapped for a checkbox; row clicks behave the same in
            // both branches.
            if (source == 2) {
                action.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_checkbox_select));
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (clickListener != null) {
                            clickListener.onClick(view, getAdapterPosition());
                        }
                    }
                });

            } else {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (clickListener != null) {
                            clickListener.onClick(view, getAdapterPosition());
                        }
                    }
                });
            }
            // The action icon reports to the same listener as the row, so the listener tells the
            // two apart by the view passed in.
            action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickListener != null) {
                        clickListener.onClick(view, getAdapterPosition());
                    }
                }
            });
        }
    }


    /**
     * Uses notifyItemRemoved so only that row animates out; the position must be valid in the list
     * shown now.
     */
    public void removeItem(int position) {
        HVI_Workorder removed = woModelList.remove(position);
        if (woModelList != woModelListFilter) woModelListFilter.remove(removed);
        notifyItemRemoved(position);
    }

    /** Removes the shown row with this id, wherever a reload has put it. */
    public void removeItem(String id) {
        for (int i = 0; i < woModelList.size(); i++) {
            if (id.equals(woModelList.get(i).getmId())) {
                removeItem(i);
                return;
            }
        }
    }

    public void addItem(HVI_Workorder watchModel) {
        woModelList.add(watchModel);
        notifyDataSetChanged();
    }

    public void updateItem(int position, HVI_Workorder watchModel) {
        woModelList.set(position, watchModel);
        notifyItemChanged(position, watchModel);
    }

    public HVI_Workorder getItem(int position) {
        return woModelList.get(position);
    }


    public void setClickListener(ItemClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

    public void setStatusClickListener(StatusClickListener itemClickListener) {
        this.statusClickListener = itemClickListener;
    }

    /**
     * Points the shown list back at the full list but doesn't notify, so the caller must refresh
     * the view.
     */
    public void resetData() {
        this.woModelList = this.woModelListFilter;
    }

    public interface ItemClickListener {
        void onClick(View view, int position);
    }

    public interface StatusClickListener {
        void onClick(View view, int position);
    }

    /**
     * Built once on first call and reused, so every search goes through the same filter object.
     */
    @Override
    public Filter getFilter() {
        if (oFilter == null) {
            oFilter = new seaerchFilter();
        }
        return oFilter;
    }

    private class seaerchFilter extends Filter {

        /**
         * Runs off the UI thread and reads woModelListFilter, the full list, so every query
         * searches all work orders; a null or empty query returns the full list.
         */
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();

            if (constraint != null && constraint.length() != 0) {
                List<HVI_Workorder> tempList = new ArrayList<HVI_Workorder>();

                // match the query against the fields of each work order in the list
                for (HVI_Workorder woModel : woModelListFilter) {
                    // The else-if chain adds each work order at most once, on its first matching
                    // field, so the result holds no duplicates; the match is a substring test that
                    // ignores case, so "ab" finds "WO-AB12".
                    if (woModel.getWo_number().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        tempList.add(woModel);
                    } else if (woModel.getVehicle_number().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        tempList.add(woModel);
                    } else if (woModel.getVehicle_name().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        tempList.add(woModel);
                    } else if (woModel.getWo_status().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        tempList.add(woModel);
                    } else if (woModel.getWo_priority().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        tempList.add(woModel);
                    } else if (woModel.getAssigned_id() != null && woModel.getAssigned_id().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        tempList.add(woModel);
                    } else if (woModel.getAssigned_name() != null && woModel.getAssigned_name().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        tempList.add(woModel);
                    } else if (woModel.getWo_title() != null && woModel.getWo_title().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        tempList.add(woModel);
                    } else if (woModel.getWo_memo() != null && woModel.getWo_memo().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        tempList.add(woModel);
                    }
                }
                results.values = tempList;
                results.count = tempList.size();

            } else {
                results.values = woModelListFilter;
                results.count = woModelListFilter.size();
            }
            return results;
        }

        /* Notify about filtered list to ui*/
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            if (results.count == 0) {
                woModelList = (List<HVI_Workorder>) results.values;
                notifyDataSetChanged();
            } else {
                woModelList = (List<HVI_Workorder>) results.values;
                notifyDataSetChanged();
            }
        }
    }
}
