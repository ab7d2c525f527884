/*
 * Shows meetings in a RecyclerView and filters them by a search string. Two list references are
 * kept: oModelList is what the rows display and oModelListFilter is the full set. The filter
 * always searches the full set and replaces the displayed reference with its result, while an
 * empty search puts the full set back. Row clicks go to an optional ItemClickListener with the
 * clicked position in the displayed list.
 */
package com.sylanex.hvi.meeting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;
import com.sylanex.hvi.R;

import java.util.ArrayList;
import java.util.List;

public class MeetingAdapter extends RecyclerView.Adapter<MeetingAdapter.MyViewHolder> implements Filterable {

    /**
     * List the rows are drawn from; it is either the full list itself or a new list built by the
     * last non-empty search.
     */
    private List<HVI_Meeting> oModelList;
    private ItemClickListener clickListener;
    private Context mContext;
    /**
     * Full, unfiltered list; it changes through removeItem, or through add and update while it is
     * the same object as the displayed list.
     */
    private List<HVI_Meeting> oModelListFilter;
    private Filter oFilter;

    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView tv1, tv2, tv3, tv4, tv5, tv7;
        Chip chip_status;

        MyViewHolder(View view) {
            super(view);
            tv1 = (TextView) view.findViewById(R.id.tv1);
            tv2 = (TextView) view.findViewById(R.id.tv2);
            tv3 = (TextView) view.findViewById(R.id.tv3);
            tv4 = (TextView) view.findViewById(R.id.tv4);
            tv5 = view.findViewById(R.id.tv5);
            tv7 = view.findViewById(R.id.tv7);
            chip_status = view.findViewById(R.id.chip_status);
        }

        /**
         * Fills one row; tv5 is cleared when attendees is null, so a recycled row does not
         * show the previous meeting's attendees.
         */
        void bind(final HVI_Meeting model) {
            tv1.setText(model.getMeeting_id());
            tv2.setText(model.getOrganizer());
            tv3.setText(model.getCreated_date());
            tv4.setText(model.getMeeting_name());
            tv7.setText(model.getMeeting_type());

            // Attendee names arrive joined by "^", so "a^b^c" is shown as "a,b,c".
            String attendees = model.getAttendees_name();
            if (attendees != null)
                tv5.setText(attendees.replace("^",","));
            else
                tv5.setText("");

            // The listener is set again on every bind and getAdapterPosition is read at click
            // time, so the reported position follows removals made after the row was bound.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clicks are ignored until setClickListener has been called.
                    if (clickListener != null) clickListener.onClick(view, getAdapterPosition());
                }
            });

        }
    }

    public MeetingAdapter(Context mContext, List<HVI_Meeting> oModelList) {
        this.oModelList = oModelList;
        // Both fields point to the same list object at first, so add before any filtering also
        // changes the full list; remove always does.
        this.oModelListFilter = oModelList;
        this.mContext = mContext;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.meeting_row, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Positions index the displayed list, so after a search position 0 is the first match, not
        // the first meeting overall.
        HVI_Meeting model = oModelList.get(position);
        holder.bind(model);
    }

    public HVI_Meeting getItem(int position) {
        return oModelList.get(position);
    }

    /**
     * Acts on the list currently shown; after filtering, the position refers to the filtered list,
     * not the full one, and the row is removed from the full list too.
     */
    public void removeItem(int position) {
        HVI_Meeting removed = oModelList.remove(position);
        if (oModelList != oModelListFilter) oModelListFilter.remove(removed);
        notifyItemRemoved(position);
    }

    public void addItem(HVI_Meeting obj) {
        oModelList.add(obj);
        // Redraws every row rather than animating one insert.
        notifyDataSetChanged();
    }

    public void updateItem(int position, HVI_Meeting obj) {
        // Replaces only the entry in the displayed list; while a search is active the full list
        // keeps the old object, so clearing the search shows it again. The payload still leads to
        // a full rebind, since only the two-argument onBindViewHolder is overridden.
        oModelList.set(position, obj);
        notifyItemChanged(position, obj);
    }

    @Override
    public int getItemCount() {
        return oModelList.size();
    }

    public void setClickListener(ItemClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void onClick(View view, int position);
    }

    public void resetData() {
        // Points the display back at the full list without notifying the RecyclerView, so the rows
        // change only after a later notify call.
        oModelList = oModelListFilter;
    }

    @Override
    public Filter getFilter() {
        // Created once and reused for every later getFilter call.
        if (oFilter == null) {
            oFilter = new seaerchFilter();
        }
        return oFilter;
    }


    private class seaerchFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            // Filter calls this on a worker thread. A null or empty search returns the full list
            // object itself, not a copy, so after publishing, the displayed and full lists are the
            // same object again.
            if (constraint != null && constraint.length() != 0) {
                List<HVI_Meeting> filterList = new ArrayList<>();
                // Searches the full list, so every search is matched against all meetings.
                for (HVI_Meeting md : oModelListFilter) {
                    // Case-insensitive substring match tried on meeting_id, organizer,
                    // meeting_type and created_by, then on attendees_id if present; the else-if
                    // chain adds each meeting at most once. For example, "ab" matches a meeting_id
                    // of "xAB1".
                    if (md.getMeeting_id().toUpperCase().contains(constraint.toString().toUpperCase())){
                        filterList.add(md);
                    } else if (md.getOrganizer().toUpperCase().contains(constraint.toString().toUpperCase())){
                        filterList.add(md);
                    } else if (md.getMeeting_type().toUpperCase().contains(constraint.toString().toUpperCase())){
                        filterList.add(md);
                    } else if (md.getCreated_by().toUpperCase().contains(constraint.toString().toUpperCase())){
                        filterList.add(md);
                    } else if (md.getAttendees_id() != null) {
                        if (md.getAttendees_id().toUpperCase().contains(constraint.toString().toUpperCase())){
                            filterList.add(md);
                        }
                    }
                }
                filterResults.count = filterList.size();
                filterResults.values = filterList;
            } else {
                filterResults.count = oModelListFilter.size();
                filterResults.values = oModelListFilter;
            }
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread; both branches install the result and redraw, so a search with
            // no match shows an empty list.
            if (results.count == 0) {
                oModelList = (List<HVI_Meeting>) results.values;
                notifyDataSetChanged();
            } else {
                oModelList = (List<HVI_Meeting>) results.values;
                notifyDataSetChanged();
            }
        }
    }

}
