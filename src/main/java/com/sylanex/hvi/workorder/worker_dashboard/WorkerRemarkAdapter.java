/*
 * Shows a work order's remarks on the worker's view, one row per HVI_WO_Remark with the remark
 * text and who wrote it when. Unlike remark/RemarkAdapter the rows have no action icon: the worker
 * can only add remarks. The adapter holds the caller's list by reference, and addItem puts a new
 * remark on top of that same list, matching the newest-first order RemarkFragment sorts into.
 */
package com.sylanex.hvi.workorder.worker_dashboard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sylanex.hvi.R;
import com.sylanex.hvi.workorder.remark.HVI_WO_Remark;

import java.util.List;

public class WorkerRemarkAdapter extends RecyclerView.Adapter<WorkerRemarkAdapter.MyViewHolder> {

    private List<HVI_WO_Remark> remarkModelList;
    private Context mContext;

    public WorkerRemarkAdapter(Context context, List<HVI_WO_Remark> modelList) {
        remarkModelList = modelList;
        mContext = context;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv1, tv2;

        MyViewHolder(View view) {
            super(view);
            tv1 = (TextView) view.findViewById(R.id.tv1);
            tv2 = (TextView) view.findViewById(R.id.tv2);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.worker_remark_row, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        HVI_WO_Remark model = remarkModelList.get(position);
        holder.tv1.setText(model.getRemark());
        holder.tv2.setText(mContext.getString(R.string.by) + " " + model.getAdded_by() + " " + mContext.getString(R.string.on) + " " + model.getAdded_date());
    }

    @Override
    public int getItemCount() {
        return remarkModelList.size();
    }

    public void addItem(HVI_WO_Remark model) {
        remarkModelList.add(0, model);
        notifyDataSetChanged();
    }
}
