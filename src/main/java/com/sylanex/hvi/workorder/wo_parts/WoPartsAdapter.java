/*
 * Binds a list of work-order parts to rows of the wo_parts_row layout, showing each part's
 * numbers, its name and a quantity-times-cost line. The adapter works directly on the list passed
 * to its constructor, so addItem, removeItem and updateItem change the caller's list and then
 * notify the RecyclerView. Taps on a row's action icon are passed to the ItemClickListener, if one
 * was set, along with the row's adapter position.
 */
package com.sylanex.hvi.workorder.wo_parts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sylanex.hvi.R;

import java.util.List;

public class WoPartsAdapter extends RecyclerView.Adapter<WoPartsAdapter.MyViewHolder> {
    private List<HVI_WO_Parts> partsModelList;
    private Context mContext;


    /**
     * Looks up the row's views once per inflated row, and only the action image receives clicks,
     * not the whole row.
     */
    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView tv0, tv1,tv2,tv3;
        ImageView action;

        MyViewHolder(View view) {
            super(view);
            tv0 = (TextView) view.findViewById(R.id.tv0);
            tv1 = (TextView) view.findViewById(R.id.tv1);
            tv2 = (TextView) view.findViewById(R.id.tv2);
            tv3 = (TextView) view.findViewById(R.id.tv3);
            action = (ImageView) view.findViewById(R.id.action);
            action.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // With no listener set the tap is ignored, and getAdapterPosition reports the row's
            // current place after any earlier inserts or removals.
            if (clickListener != null) {
                clickListener.onClick(v, getAdapterPosition());
            }

        }
    }


    public WoPartsAdapter(Context mContext, List<HVI_WO_Parts> partsList) {
        this.partsModelList = partsList;
        this.mContext = mContext;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.wo_parts_row, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        HVI_WO_Parts parts = partsModelList.get(position);
        holder.tv0.setText(" : " + parts.getParts_number());
        holder.tv3.setText(" : " + parts.getPart_number());

        holder.tv1.setText(" : " + parts.getParts_name());
        // For qty 2, unit pcs, cost 5 and total 10 this reads " : 2 (pcs) x 5 (item cost label) =
        // 10", and the total is shown as stored, not computed here.
        holder.tv2.setText(" : " + parts.getParts_qty() + " (" + parts.getParts_unit() + ") x " + parts.getParts_cost() + " (" + mContext.getString(R.string.item_cost) + ") = " + parts.getTotal_cost());


    }

    @Override
    public int getItemCount() {
        return partsModelList.size();
    }

    public HVI_WO_Parts getItem(int position) {
        return partsModelList.get(position);
    }

    public void removeItem(int position) {
        partsModelList.remove(position);
        // notify the item removed by position
        // to perform recycler view delete animations
        // NOTE: don't call notifyDataSetChanged()
        notifyItemRemoved(position);
    }

    public void addItem(HVI_WO_Parts model) {
        // New parts go to the top at index 0, and a full refresh is used instead of
        // notifyItemInserted, so no insert animation runs.
        partsModelList.add(0, model);
        notifyDataSetChanged();
    }

    public void updateItem(int index, HVI_WO_Parts model) {
        partsModelList.set(index, model);
        // The model is passed as the change payload, but onBindViewHolder here takes no payloads,
        // so the whole row is rebound.
        notifyItemChanged(index, model);
    }

    private ItemClickListener clickListener;

    public interface ItemClickListener {
        void onClick(View view, int position);
    }

    public void setClickListener(ItemClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }
}
