/*
 * Binds the labor entries of a work order to rows of the wo_labor_row layout: the worker, the
 * labor code, the time worked against the rate with the resulting cost, and the note. The adapter
 * works directly on the list passed to its constructor, so addItem, removeItem and updateItem
 * change the caller's list and then notify the RecyclerView. Taps on a row's action icon are
 * passed to the ItemClickListener, if one was set, along with the row's adapter position.
 */
package com.sylanex.hvi.workorder.labor;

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

public class LaborAdapter extends RecyclerView.Adapter<LaborAdapter.MyViewHolder> {
    private List<HVI_WO_Labor> laborModelList;
    private Context mContext;
    private ItemClickListener clickListener;

    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView tv1, tv2, tv3, tv4;
        ImageView action;

        MyViewHolder(View view) {
            super(view);
            tv1 = (TextView) view.findViewById(R.id.tv1);
            tv2 = (TextView) view.findViewById(R.id.tv2);
            tv3 = (TextView) view.findViewById(R.id.tv3);
            tv4 = (TextView) view.findViewById(R.id.tv4);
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


    public LaborAdapter(Context mContext, List<HVI_WO_Labor> laborList) {
        this.laborModelList = laborList;
        this.mContext = mContext;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.wo_labor_row, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        HVI_WO_Labor model = laborModelList.get(position);

        String name = model.getLabor_name();
        if (name == null || name.isEmpty()) {
            name = model.getUser_id();
        }
        holder.tv1.setText(" : " + name);
        holder.tv2.setText(" : " + (model.getLabor_code() != null ? model.getLabor_code() : ""));

        // Labor time is stored in minutes; 135 is shown as "2h 15m". A missing or unreadable
        // value shows as 0 minutes.
        int minutes = 0;
        try {
            minutes = Integer.parseInt(model.getLabor_time());
        } catch (Exception e) {
            minutes = 0;
        }
        String time = (minutes / 60) + "h " + (minutes % 60) + "m";
        holder.tv3.setText(" : " + time + " x " + model.getLabor_rate() + " = " + model.getLabor_cost());

        String note = model.getLabor_note();
        if (note != null && !note.isEmpty()) {
            holder.tv4.setVisibility(View.VISIBLE);
            holder.tv4.setText(note);
        } else {
            holder.tv4.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return laborModelList.size();
    }

    public HVI_WO_Labor getItem(int position) {
        return laborModelList.get(position);
    }

    public void removeItem(int position) {
        laborModelList.remove(position);
        notifyItemRemoved(position);
    }

    public void addItem(HVI_WO_Labor model) {
        // New entries go to the top, matching the newest-first order LaborFragment sorts into.
        laborModelList.add(0, model);
        notifyDataSetChanged();
    }

    public void updateItem(int position, HVI_WO_Labor model) {
        laborModelList.set(position, model);
        notifyItemChanged(position, model);
    }

    public interface ItemClickListener {
        void onClick(View view, int position);
    }

    public void setClickListener(ItemClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }
}
