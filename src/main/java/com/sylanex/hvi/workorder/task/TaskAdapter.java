/*
 * Shows the tasks of the work order in TaskFragment: RequestTaskAdapter's rows in its editable mode,
 * with the status chip enabled, since TaskFragment changes a task's status from it (the request's
 * list keeps the chip disabled).
 */
package com.sylanex.hvi.workorder.task;

import android.content.Context;
import android.view.ViewGroup;

import com.sylanex.hvi.R;
import com.sylanex.hvi.workorder.request.RequestTaskAdapter;

import java.util.List;

public class TaskAdapter extends RequestTaskAdapter {

    public TaskAdapter(Context context, List<HVI_WO_Task> modelList) {
        super(context, modelList, "extra");
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MyViewHolder holder = super.onCreateViewHolder(parent, viewType);
        holder.itemView.findViewById(R.id.status).setEnabled(true);
        return holder;
    }
}
