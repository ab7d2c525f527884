/*
 * Shows the tasks of the work order in TaskFragment, each row with task name, type, note,
 * assignee and a colored status chip. Taps on the action icon and on the status chip go to two
 * separate listeners, each given the row's adapter position. The adapter keeps the caller's list by
 * reference, so its remove and update methods change that list and then notify the RecyclerView.
 */
package com.sylanex.hvi.workorder.task;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;
import com.sylanex.hvi.R;

import java.util.List;

public class TaskAdapter extends RecyclerView.Adapter<TaskAdapter.MyViewHolder> {

    private List<HVI_WO_Task> taskModelList;
    private ItemClickListener clickListener;
    private StatusClickListener statusClickListener;
    private Context mContext;
    private String[] status;
    private int[] status_color;


    public TaskAdapter(Context context, List<HVI_WO_Task> modelList) {
        taskModelList = modelList;
        mContext = context;

        // Indexed by the task's numeric status together with status_color, so the two arrays must
        // line up entry for entry.
        status = mContext.getResources().getStringArray(R.array.task_status);
        status_color = mContext.getResources().getIntArray(R.array.colorArray_lite);
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv1, tv2, tv3, tv_assign;
        Chip status;
        ImageView action;

        MyViewHolder(View view) {
            super(view);
            tv1 = (TextView) view.findViewById(R.id.tv1);
            status = (Chip) view.findViewById(R.id.status);
            tv2 = (TextView) view.findViewById(R.id.tv2);
            tv3 = (TextView) view.findViewById(R.id.tv3);
            tv_assign = (TextView) view.findViewById(R.id.tv_assign);
            action = (ImageView) view.findViewById(R.id.action);

            action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickListener != null) {
                        clickListener.onClick(view, getAdapterPosition());
                    }
                }
            });

            // The status chip opens the status menu in TaskFragment, apart from the row action.
            status.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (statusClickListener != null) {
                        statusClickListener.onClick(view, getAdapterPosition());
                    }
                }
            });
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.wo_task_row, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        HVI_WO_Task model = taskModelList.get(position);

        // A missing or non-numeric status falls back to the first label and color.
        int index = 0;
        try {
            index = Integer.parseInt(model.getTask_status());
        } catch (Exception e) {
            index = 0;
        }
        holder.tv1.setText(model.getTask_name());
        holder.status.setText(status[index]);
        holder.tv2.setText(model.getTask_type());
        holder.tv3.setText(model.getWorkorder_note());
        holder.tv_assign.setText(model.getAssigned_name());
        // Repair tasks get dark yellow text and every other type red, as in RequestTaskAdapter.
        if (mContext.getString(R.string.repair).equals(model.getTask_type())) {
            holder.tv2.setTextColor(ColorStateList.valueOf(mContext.getResources().getColor(R.color.yellow_dark)));
        } else {
            holder.tv2.setTextColor(ColorStateList.valueOf(mContext.getResources().getColor(R.color.red)));
        }
        holder.status.setChipBackgroundColor(ColorStateList.valueOf(status_color[index]));
    }

    @Override
    public int getItemCount() {
        return taskModelList.size();
    }

    public HVI_WO_Task getItem(int position) {
        return taskModelList.get(position);
    }

    public void removeItem(int position) {
        taskModelList.remove(position);
        notifyItemRemoved(position);
    }

    public void updateItem(int position, HVI_WO_Task model) {
        taskModelList.set(position, model);
        notifyItemChanged(position, model);
    }

    public void setClickListener(TaskAdapter.ItemClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

    public void setStatusClickListener(TaskAdapter.StatusClickListener itemClickListener) {
        this.statusClickListener = itemClickListener;
    }


    public interface ItemClickListener {
        void onClick(View view, int position);
    }

    public interface StatusClickListener {
        void onClick(View view, int position);
    }
}
