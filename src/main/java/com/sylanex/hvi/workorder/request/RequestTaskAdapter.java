/*
 * Shows a work order's tasks in a RecyclerView, each row with task name, type, note, assignees and
 * a colored status chip. Taps on the action icon and on the status chip go to two separate
 * listeners, each given the row's adapter position, and in "view" mode the action icon is hidden.
 * The adapter keeps the caller's list by reference, so its add, remove and update methods change
 * that list and then notify the RecyclerView.
 */
package com.sylanex.hvi.workorder.request;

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
import com.sylanex.hvi.workorder.task.HVI_WO_Task;

import java.util.List;

public class RequestTaskAdapter extends RecyclerView.Adapter<RequestTaskAdapter.MyViewHolder> {

    private List<HVI_WO_Task> taskModelList;
    private ItemClickListener clickListener;
    private StatusClickListener statusClickListener;
    private Context mContext;
    private String[] status;
    private int[] status_color;
    /**
     * Mode string from the caller; it must be non-null because the view holder calls equals on it,
     * and "view" hides the action icon.
     */
    private String source;


    /**
     * Provide a suitable constructor (depends on the kind of dataset)
     */
    public RequestTaskAdapter(Context context, List<HVI_WO_Task> modelList, String source) {
        taskModelList = modelList;
        this.source = source;
        mContext = context;

        // Indexed by the task's numeric status together with status_color, so the two arrays must
        // line up entry for entry.
        status = mContext.getResources().getStringArray(R.array.task_status);
        status_color = mContext.getResources().getIntArray(R.array.colorArray_lite);

    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    protected class MyViewHolder extends RecyclerView.ViewHolder {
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
            status.setEnabled(true);

            if (source.equals("view")) { //View Mode
                action.setVisibility(View.GONE);
            }

            action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickListener != null) {
                        clickListener.onClick(view, getAdapterPosition());
                    }
                }
            });

            // Status taps go to statusClickListener, separate from the action listener, so callers
            // can handle the status chip apart from the row action.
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

    // Create new views (invoked by the layout manager)
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.wo_task_row, parent, false);

        return new MyViewHolder(itemView);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        HVI_WO_Task model = taskModelList.get(position);

        // task_status must be a numeric string within both arrays' range; there is no fallback, so
        // a non-number throws while binding. For example, status "1" picks the second label and
        // the second color.
        int postion = Integer.parseInt(model.getTask_status());
        holder.tv1.setText(model.getTask_name());
        holder.status.setText(status[postion]);
        holder.tv2.setText(model.getTask_type());
        holder.tv3.setText(model.getWorkorder_note());
        holder.tv_assign.setText(model.getAssigned_name());
        // Tasks whose type equals the localized repair string get dark yellow text, and every
        // other type gets red; getTask_type must be non-null.
        if (model.getTask_type().equals(mContext.getString(R.string.repair))) {
            holder.tv2.setTextColor(ColorStateList.valueOf(mContext.getResources().getColor(R.color.yellow_dark)));
        } else {
            holder.tv2.setTextColor(ColorStateList.valueOf(mContext.getResources().getColor(R.color.red)));
        }
        holder.status.setChipBackgroundColor(ColorStateList.valueOf(status_color[postion]));

    }

    @Override
    public int getItemCount() {
        return taskModelList.size();
    }


    /**
     * position must be a current index; notifyItemRemoved lets later rows slide up without
     * rebinding them all.
     */
    public void removeItem(int position) {
        taskModelList.remove(position);
        notifyItemRemoved(position);
    }


    public HVI_WO_Task getItem(int position) {
        return taskModelList.get(position);
    }

    public void addItem(HVI_WO_Task model) {
        // New tasks go to index 0 so they appear first, and the whole list is redrawn because
        // every later row shifts.
        taskModelList.add(0, model);
        notifyDataSetChanged();
    }

    public void updateItem(int position, HVI_WO_Task model) {
        taskModelList.set(position, model);
        // Passing the model as payload marks only this row as changed; onBindViewHolder here takes
        // no payload and rebinds the whole row.
        notifyItemChanged(position, model);
    }

    public void setClickListener(RequestTaskAdapter.ItemClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

    public void setStatusClickListener(RequestTaskAdapter.StatusClickListener itemClickListener) {
        this.statusClickListener = itemClickListener;
    }


    public interface ItemClickListener {
        void onClick(View view, int position);
    }

    public interface StatusClickListener {
        void onClick(View view, int position);
    }
}
