/*
 * Binds a list of DraftModel objects to draft_row views for a RecyclerView, one row per draft. The
 * row and delete-icon listeners are attached once per holder in its constructor; they read the
 * current adapter position at click time and pass it to the listeners set through the two setters.
 * removeItem changes the same list the caller passed in and tells the RecyclerView, so positions
 * stay in step after a deletion.
 */
package com.sylanex.hvi.inspection.draft_inspection;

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

/**
 * RecyclerView adapter of DraftDashboard: one row per saved draft with its draft name, vehicle,
 * form and date, a row click to reopen it and a delete icon.
 */
public class DraftAdapter extends RecyclerView.Adapter<DraftAdapter.MyViewHolder> {

    /**
     * Held by reference, not copied; removeItem removes entries from the caller's list as well.
     */
    private List<DraftModel> draftList;
    private Context mContext;
    private ItemClickListener clickListener;
    private DeleteClickListener deleteClickListener;

    public DraftAdapter(Context mContext, List<DraftModel> draftList) {
        this.mContext = mContext;
        this.draftList = draftList;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.draft_row, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        DraftModel model = draftList.get(position);
        // The "" + prefix turns numbers into text and shows a null value as "null".
        holder.tv_report_number.setText("" + model.getReport_no());
        // Shown as "number - name".
        holder.tv_vehicle.setText(model.getVehicle_number() + " - " + model.getVehicle_name());
        holder.tv_form.setText("" + model.getChecklist_name());
        holder.tv_date.setText("" + model.getInspection_date());
    }

    @Override
    public int getItemCount() {
        return draftList.size();
    }

    public DraftModel getItem(int position) {
        return draftList.get(position);
    }

    /**
     * Removes only the list entry and its row, not any stored draft; later rows shift down by one,
     * so removing position 2 of 5 makes the old position 3 the new 2.
     */
    public void removeItem(int position) {
        draftList.remove(position);
        notifyItemRemoved(position);
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv_report_number, tv_vehicle, tv_form, tv_date;
        ImageView delete;

        MyViewHolder(View view) {
            super(view);
            tv_report_number = view.findViewById(R.id.tv_report_number);
            tv_vehicle = view.findViewById(R.id.tv_vehicle);
            tv_form = view.findViewById(R.id.tv_form);
            tv_date = view.findViewById(R.id.tv_date);
            delete = view.findViewById(R.id.delete);

            // Clicks made while a layout change is pending report NO_POSITION and are dropped.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    // A click before setClickListener is called is ignored.
                    if (clickListener != null && position != RecyclerView.NO_POSITION) {
                        clickListener.onClick(v, position);
                    }
                }
            });
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    // A delete tap only reports the position; removing the row is left to the
                    // listener, for example through removeItem.
                    if (deleteClickListener != null && position != RecyclerView.NO_POSITION) {
                        deleteClickListener.onClick(v, position);
                    }
                }
            });
        }
    }

    public interface ItemClickListener {
        void onClick(View view, int position);
    }

    public interface DeleteClickListener {
        void onClick(View view, int position);
    }

    /**
     * Can be set at any time, because the holders read the field when a click happens; null turns
     * row clicks off.
     */
    public void setClickListener(ItemClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

    /**
     * Same as setClickListener, for the delete icon.
     */
    public void setDeleteClickListener(DeleteClickListener deleteClickListener) {
        this.deleteClickListener = deleteClickListener;
    }
}
