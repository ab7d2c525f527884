/*
 * Adapter that shows document rows, each labelled as a team or vehicle document by its source
 * field. It passes taps on the action icon and the download button to listeners set by the
 * activity, with the row's current position. A case-insensitive substring search matches on name,
 * type, vehicle number, team id and team name. Filtering always reads the full set and replaces
 * the displayed list, and getItem, getItemCount and removeItem all use the displayed list.
 */
package com.sylanex.hvi.document;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.sylanex.hvi.R;

import java.util.ArrayList;
import java.util.List;

/**
 * attachmentList holds the rows shown and attachmentList1 the full set. Both start as the same
 * list object, so removeItem and addItem on an unfiltered view also change the full set. After a
 * search they change both the filtered copy and the full set.
 */
public class DocumentAdapter extends RecyclerView.Adapter<DocumentAdapter.MyViewHolder> {
    private List<HVI_VehicleDoc> attachmentList;
    private List<HVI_VehicleDoc> attachmentList1;
    private Context mContext;
    private ItemClickListener clickListener;
    private DownloadClickListener downloadClickListener;
    /**
     * Created on the first getFilter call and reused after that, so every search goes through one
     * filter instance.
     */
    private Filter DocumentFilter;

    public DocumentAdapter(Context context, List<HVI_VehicleDoc> horizontalList) {
        this.attachmentList = horizontalList;
        this.attachmentList1 = horizontalList;
        this. mContext = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.document_row, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Source "2" marks a team document and shows the team id and name. Any other value,
        // including null, shows the vehicle label and vehicle number.
        final HVI_VehicleDoc attachment = attachmentList.get(position);

      holder.tv2.setText(" : " + attachment.getAttachment_type());
        holder.tv3.setText(" : " + attachment.getAttachment_name());
       if(attachment.getSource()!=null&&attachment.getSource().equals("2")){
           holder.tv1.setText(" " + mContext.getString(R.string.team));
           holder.tv_lbl.setText(mContext.getString(R.string.team));
            holder.tv4.setText(" : " + attachment.getTeam_id() + " - " + attachment.getTeam_name());

        }else {
           holder.tv1.setText(" " + mContext.getString(R.string.vehicle));
           holder.tv_lbl.setText(mContext.getString(R.string.vehicle));
            holder.tv4.setText(" : " + attachment.getVehicle_number());

        }
    }

    @Override
    public int getItemCount() {
        return attachmentList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv_lbl,tv1, tv2, tv3,tv4;
        ImageView action;
        MaterialButton download;

        MyViewHolder(View view) {
            super(view);

            tv_lbl = view.findViewById(R.id.tv_lbl);
            tv1 = view.findViewById(R.id.tv1);
            tv2 = view.findViewById(R.id.tv2);
            tv3 = view.findViewById(R.id.tv3);
            tv4 = view.findViewById(R.id.tv4);
            download = view.findViewById(R.id.download);
            action = view.findViewById(R.id.action);

            action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the holder's adapter position at tap time rather than at bind time, so
                    // after earlier removals the listener still gets the row's current index.
                    if (clickListener != null) clickListener.onClick(view, getAdapterPosition());

                }
            });
            download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (downloadClickListener != null) downloadClickListener.onClick(view, getAdapterPosition());
                }
            });

        }
    }

    /**
     * Indexes the displayed list, so positions from the click callbacks refer to filtered rows
     * while a search is active.
     */
    public HVI_VehicleDoc getItem(int position) {
        return attachmentList.get(position);
    }

    public void removeItem(int position) {
        // Removes by index from the displayed list. When a search has made the two lists separate
        // objects, it also removes the same element from the full set through List.remove(Object),
        // which uses equals. Only one row is animated out.
        HVI_VehicleDoc removed = attachmentList.remove(position);
        if (attachmentList != attachmentList1) attachmentList1.remove(removed);
        notifyItemRemoved(position);
    }

    public void addItem(HVI_VehicleDoc attachment) {
        // Inserts at the top of the displayed list, and also at the top of the full set when the
        // two are separate, then redraws the whole list.
        attachmentList.add(0, attachment);
        if (attachmentList != attachmentList1) attachmentList1.add(0, attachment);
        notifyDataSetChanged();
    }

    public void updateItem(int position, HVI_VehicleDoc attachment) {
        // Replaces only the entry in the displayed list and passes the new object as the change
        // payload.
        attachmentList.set(position, attachment);
        notifyItemChanged(position, attachment);
    }

    public void setClickListener(ItemClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

    public void setDownloadClickListener(DownloadClickListener itemClickListener) {
        this.downloadClickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void onClick(View view, int position);
    }

    public interface DownloadClickListener {
        void onClick(View view, int position);
    }
    public void resetData() {
        // Points the displayed list back at the full set without notifying. The filter call that
        // follows publishes the results and triggers the redraw.
        attachmentList = attachmentList1;
    }

    public Filter getFilter() {
        if (DocumentFilter == null) {

            DocumentFilter = new documentFilter();
        }
        return DocumentFilter;
    }
    private class documentFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            if (constraint == null || constraint.length() == 0) {

                // A null or empty query returns the full set itself, so the displayed and full
                // lists become one object again, and removeItem and addItem then change a single
                // list.
                results.values = attachmentList1;
                results.count = attachmentList1.size();


            } else {
                // Create a new array list that will hold our filtered results.
                List<HVI_VehicleDoc> filteredList = new ArrayList<>();
                // Searches the full set, so deleting characters widens the result again.
                for (HVI_VehicleDoc s : attachmentList1) {

                    // Both sides are uppercased, so the query "ab" matches the name "Lab Report"
                    // ("LAB REPORT" contains "AB"). The else-if chain adds each row at most once.
                    // Name and type are read without a null check, while vehicle number, team id
                    // and team name may be null.
                    if (s.getAttachment_name().toUpperCase().contains(constraint.toString().toUpperCase())) {

                        filteredList.add(s);
                    }else  if (s.getAttachment_type().toUpperCase().contains(constraint.toString().toUpperCase())) {

                        filteredList.add(s);
                    }else  if (s.getVehicle_number()!=null&&s.getVehicle_number().toUpperCase().contains(constraint.toString().toUpperCase())) {

                        filteredList.add(s);
                    }else  if (s.getTeam_id()!=null&&s.getTeam_id().toUpperCase().contains(constraint.toString().toUpperCase())) {

                        filteredList.add(s);
                    }else  if (s.getTeam_name()!=null&&s.getTeam_name().toUpperCase().contains(constraint.toString().toUpperCase())) {

                        filteredList.add(s);
                    }
                }
                results.values = filteredList;
                results.count = filteredList.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Both branches do the same thing: a zero count installs the empty list and shows no
            // rows.
            if (results.count == 0) {
                attachmentList = (List<HVI_VehicleDoc>) results.values;
                notifyDataSetChanged();
            } else {
                attachmentList = (List<HVI_VehicleDoc>) results.values;
                notifyDataSetChanged();

            }
        }
    }
}
