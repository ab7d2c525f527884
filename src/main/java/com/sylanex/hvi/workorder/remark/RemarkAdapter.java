/*
 * Shows a work order's remarks in a RecyclerView, one row per HVI_WO_Remark, and reports taps on
 * each row's action icon to a listener along with the row's adapter position. The adapter holds
 * the caller's list by reference. addItem, removeItem and updateItem change that same list and
 * then tell the RecyclerView what moved, and RemarkFragment relies on this to keep its list, the
 * screen and RemarkDB in step.
 */
package com.sylanex.hvi.workorder.remark;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sylanex.hvi.R;

import java.util.List;

public class RemarkAdapter extends RecyclerView.Adapter<RemarkAdapter.MyViewHolder> {

    /**
     * Shared with the caller, not copied; its order is the display order, which is newest first
     * once RemarkFragment has sorted it.
     */
    private List<HVI_WO_Remark> remarkModelList;
    private ItemClickListener clickListener;
    private Context mContext;


    /**
     * Provide a suitable constructor (depends on the kind of dataset)
     */
    public RemarkAdapter(Context context, List<HVI_WO_Remark> modelList) {
        remarkModelList = modelList;
        mContext = context;
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView tv1, tv2;
        ImageView action;

        MyViewHolder(View view) {
            super(view);
            tv1 = (TextView) view.findViewById(R.id.tv1);
            tv2 = (TextView) view.findViewById(R.id.tv2);
            action = (ImageView) view.findViewById(R.id.action);
            // Only the action icon is clickable; taps elsewhere in the row do nothing.
            action.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (clickListener != null) {
                // getAdapterPosition gives the row's current index in the list, taking earlier
                // inserts and removals into account.
                clickListener.onClick(view, getAdapterPosition());
            }
        }
    }


    // Create new views (invoked by the layout manager)
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.wo_remark_row, parent, false);

        return new MyViewHolder(itemView);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        HVI_WO_Remark model = remarkModelList.get(position);
        holder.tv1.setText(" : " + model.getRemark());
        // Joins the R.string.by and R.string.on texts with the remark's author and added date,
        // each separated by one space.
        holder.tv2.setText(mContext.getString(R.string.by) + " " + model.getAdded_by() + " " + mContext.getString(R.string.on) + " " + model.getAdded_date());

    }

    @Override
    public int getItemCount() {
        return remarkModelList.size();
    }

    public HVI_WO_Remark getItem(int position) {
        return remarkModelList.get(position);
    }

    public void removeItem(int position) {
        remarkModelList.remove(position);
        notifyItemRemoved(position);
    }

    public void addItem(HVI_WO_Remark model) {
        // Inserts at index 0 so a new remark shows at the top, matching the newest-first order;
        // the whole list is redrawn because every later row shifts down by one.
        remarkModelList.add(0,model);
        notifyDataSetChanged();
    }

    public void updateItem(int position, HVI_WO_Remark model) {
        remarkModelList.set(position, model);
        notifyItemChanged(position, model);
    }

    public void setClickListener(ItemClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }


    public interface ItemClickListener {
        void onClick(View view, int position);
    }
}
