/*
 * Binds the additional costs of a work order to rows of the wo_additional_cost_row layout, each
 * with its description and amount. The adapter works directly on the list passed to its
 * constructor, so addItem, removeItem and updateItem change the caller's list and then notify the
 * RecyclerView. Taps on a row's action icon go to the ItemClickListener with the row's position.
 */
package com.sylanex.hvi.workorder.additional_cost;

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

public class AdditionalCostAdapter extends RecyclerView.Adapter<AdditionalCostAdapter.MyViewHolder> {
    private List<HVI_WO_AdditionalCost> costModelList;
    private Context mContext;
    private ItemClickListener clickListener;

    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView tv1, tv2;
        ImageView action;

        MyViewHolder(View view) {
            super(view);
            tv1 = (TextView) view.findViewById(R.id.tv1);
            tv2 = (TextView) view.findViewById(R.id.tv2);
            action = (ImageView) view.findViewById(R.id.action);
            action.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                clickListener.onClick(v, getAdapterPosition());
            }
        }
    }

    public AdditionalCostAdapter(Context mContext, List<HVI_WO_AdditionalCost> costList) {
        this.costModelList = costList;
        this.mContext = mContext;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.wo_additional_cost_row, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        HVI_WO_AdditionalCost model = costModelList.get(position);
        holder.tv1.setText(" : " + model.getDescription());
        holder.tv2.setText(" : " + model.getCost());
    }

    @Override
    public int getItemCount() {
        return costModelList.size();
    }

    public HVI_WO_AdditionalCost getItem(int position) {
        return costModelList.get(position);
    }

    public void removeItem(int position) {
        costModelList.remove(position);
        notifyItemRemoved(position);
    }

    public void addItem(HVI_WO_AdditionalCost model) {
        // New costs go to the top, matching the newest-first order of the fragment's list.
        costModelList.add(0, model);
        notifyDataSetChanged();
    }

    public void updateItem(int position, HVI_WO_AdditionalCost model) {
        costModelList.set(position, model);
        notifyItemChanged(position, model);
    }

    public interface ItemClickListener {
        void onClick(View view, int position);
    }

    public void setClickListener(ItemClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }
}
