/*
 * Shows notifications in a RecyclerView, styling each row by its read status and picking an icon
 * from its area, and lets a search query narrow the rows. Two list references work together:
 * woModelList is the shown list that getItemCount, onBindViewHolder and the edit methods use, and
 * woModelListFilter is the full list the filter scans. publishResults points woModelList at the
 * filter output, and resetData points it back at the full list. Taps on a row or its action icon
 * go to the ItemClickListener with the row's adapter position.
 */
package com.sylanex.hvi.notification;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sylanex.hvi.R;

import java.util.ArrayList;
import java.util.List;

public class NotificationAdapter  extends RecyclerView.Adapter<NotificationAdapter.MyViewHolder> implements Filterable {

    private Context mContext;


    private List<NotificationModel> woModelList;
    private List<NotificationModel> woModelListFilter;
    private Filter oFilter;

    /**
     * mContext is kept for the colors, strings and drawables that binding looks up on every row.
     */
    public NotificationAdapter(Context mContext, List<NotificationModel> woList,int offset) {

        this.woModelList = woList;
        // Both fields start as the same list object, so until a filter publishes, addItem also
        // changes the list that an empty query and resetData restore; removeItem always does.
        this.woModelListFilter = woList;
        this.mContext = mContext;



    }

    /**
     * Caches the row's views once per inflated row. The whole row and its action icon report to
     * the same clickListener, so a listener tells them apart by the View it receives. Taps before
     * setClickListener is called are ignored.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView title, description, tv_date;
        ImageView icon, action;


        MyViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.icon);
            title = view.findViewById(R.id.title);
            description = view.findViewById(R.id.description);
            tv_date = view.findViewById(R.id.tv_date);
            action = view.findViewById(R.id.action);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickListener != null)
                        clickListener.onClick(view, getAdapterPosition());
                }
            });

            action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickListener != null)
                        clickListener.onClick(view, getAdapterPosition());
                }
            });

        }
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.notification_row, parent, false);


        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        // Reads the shown list, so while a search is active the position indexes the filtered
        // rows, not the full list.
        NotificationModel item = woModelList.get(position);
        holder.title.setText(item.getTitle());
        holder.description.setText(item.getMessage());
        // parseLong throws NumberFormatException on null or non-numeric text, so every model needs
        // a time stamp made of digits.
        long milliseconds = Long.parseLong(item.getTime_stamp());
        String tog = new GetTimeAgo().DateDifference(milliseconds);
        holder.tv_date.setText(tog);
        // Only the exact string "1" counts as read and gives grey, normal text with a
        // half-transparent icon. Any other value gives black, bold text with a full icon. Both
        // branches set every property, so a recycled row never keeps the style of its previous
        // item.
        if(item.getRead_status().equals("1")){
            holder.title.setTextColor(ColorStateList.valueOf(mContext.getResources().getColor(R.color.grey75)));
            holder.description.setTextColor(ColorStateList.valueOf(mContext.getResources().getColor(R.color.grey75)));
            holder.tv_date.setTextColor(ColorStateList.valueOf(mContext.getResources().getColor(R.color.grey75)));
            holder.title.setTypeface(null, Typeface.NORMAL);
            holder.description.setTypeface(null, Typeface.NORMAL);
            holder.tv_date.setTypeface(null, Typeface.NORMAL);
            holder.icon.setAlpha(0.5f);
        }else{
            holder.title.setTextColor(ColorStateList.valueOf(mContext.getResources().getColor(R.color.black)));
            holder.description.setTextColor(ColorStateList.valueOf(mContext.getResources().getColor(R.color.black)));
            holder.tv_date.setTextColor(ColorStateList.valueOf(mContext.getResources().getColor(R.color.black)));
            holder.title.setTypeface(null, Typeface.BOLD);
            holder.description.setTypeface(null, Typeface.BOLD);
            holder.tv_date.setTypeface(null, Typeface.BOLD);
            holder.icon.setAlpha(1.0f);
        }
        // equals is called on area here and toUpperCase in the filter, so a null area throws in
        // both places.
        String area = item.getArea();

        // An area matching none of these keys clears the icon, so a recycled row does not
        // show the icon of the item it held before.
        if(area.equals("workorder_assignment")){
            holder.icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_assign2));
        }else if(area.equals("workorder_status")){
            // The stored status must equal the text of these string resources in the current
            // locale. Any other value, including the same word in another language, falls through
            // to the create icon.
            String wo_status = item.getWo_status();
            if(wo_status.equals(mContext.getString(R.string.in_progress))){
                holder.icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_in_progress_green));
            }else if(wo_status.equals(mContext.getString(R.string.complete))){
                holder.icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_noti_completed_wo));
            }else {
                holder.icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_noti_create_wo));
            }
        }else if(area.equals("inspection_fault")){
            holder.icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_fault_red));
        }else if(area.equals("corrective_action")){
            holder.icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_corrective_action_green));
        }else if(area.equals("incident_report")){
            holder.icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_notification_fault));
        }else if(area.equals("breakdown")){
            holder.icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_breakdown_red));
        }else{
            holder.icon.setImageDrawable(null);
        }



    }

    @Override
    public int getItemCount() {
        // Counts the shown list, so while a search is active the RecyclerView sees only the
        // matching rows.
        return woModelList.size();
    }

    /**
     * Changes the currently shown list and, when that is a filtered copy, the full one.
     */
    public void removeItem(int position) {
        NotificationModel removed = woModelList.remove(position);
        // This is a reference comparison. When both fields hold one list, the item is already gone
        // from it. remove(Object) drops the first element equal to the removed one.
        if (woModelListFilter != woModelList) woModelListFilter.remove(removed);
        // notify the item removed by position
        notifyItemRemoved(position);
    }

    public void addItem(NotificationModel model) {
        // Adds to the shown list only. After a search has published a copy, the new item is
        // missing from the full list and disappears when the query is cleared or resetData runs.
        // notifyDataSetChanged rebinds every visible row.
        woModelList.add(model);
        notifyDataSetChanged();
    }


    public void updateItem(int position, NotificationModel model) {
        // Replaces the item in the shown list only, so a full list behind a filtered copy keeps
        // the old object. The payload reaches the three-argument onBindViewHolder, whose default
        // falls back to the full bind above.
        woModelList.set(position, model);

        notifyItemChanged(position, model);
    }

    public NotificationModel getItem(int position) {
        return woModelList.get(position);
    }


    private ItemClickListener clickListener;
    private StatusClickListener statusClickListener;

    public void setClickListener(ItemClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

    public void setStatusClickListener(StatusClickListener statusClickListener) {
        this.statusClickListener = statusClickListener;
    }

    /**
     * Only swaps the reference and sends no notify call, so the caller must notify the adapter
     * before the rows match the full list.
     */
    public void resetData() {
        woModelList = woModelListFilter;
    }

    /**
     * Item click listener interface
     */
    public interface ItemClickListener {
        void onClick(View view, int position);
    }
    public interface StatusClickListener {
        void onClick(View view, int position);
    }

    @Override
    public Filter getFilter() {
        // Created on first use and then reused, so every query goes through one Filter, which runs
        // performFiltering off the main thread and publishResults on it.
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

                List<NotificationModel> lstFiltered = new ArrayList<>();
                // Filtering scans the full list, so deleting letters widens the result again; an
                // empty query returns the full list.
                for (NotificationModel item : woModelListFilter) {
                    if (item.getArea().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        lstFiltered.add(item);
                    } else if(item.getVehicle_number() != null && item.getVehicle_number().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        lstFiltered.add(item);
                    }else if (item.getWo_number() != null && item.getWo_number().toUpperCase().contains(constraint.toString().toUpperCase())){
                        lstFiltered.add(item);
                    }else if (item.getReport_number() != null && item.getReport_number().toUpperCase().contains(constraint.toString().toUpperCase())){
                        lstFiltered.add(item);
                    }else if (item.getTitle() != null && item.getTitle().toUpperCase().contains(constraint.toString().toUpperCase())){
                        lstFiltered.add(item);
                    }else if (item.getMessage() != null && item.getMessage().toUpperCase().contains(constraint.toString().toUpperCase())){
                        lstFiltered.add(item);
                    }
                }

                oReturn.values = lstFiltered;
                oReturn.count = lstFiltered.size();
            } else {
                // Returns the full list object itself. Once published, both fields point to the
                // same list again, so addItem reaches the full list too.
                oReturn.values = woModelListFilter;
                oReturn.count = woModelListFilter.size();
            }

            return oReturn;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // An empty result still replaces the shown list, so a query with no matches shows no
            // rows rather than keeping the previous ones.
            if (results.count == 0) {
                woModelList = (List<NotificationModel>) results.values;
                notifyDataSetChanged();
            } else {
                woModelList = (List<NotificationModel>) results.values;
                notifyDataSetChanged();
            }
        }
    }
}
