/*
 * Shows the work-order tasks of a corrective action as numbered rows, each with a three-button
 * status toggle and a note icon, and writes every change straight to the task database. A status
 * click or a saved note reloads the task by id through TaskDB and updates it. It then calls
 * updateItem, which replaces the list entry and rebinds the row from the stored copy.
 * onBindViewHolder works out the toggle and tint from the task's status string, so the database,
 * the list and the screen agree after each write. The adapter keeps the caller's list reference,
 * which its add, remove and update methods change in place.
 */
package com.sylanex.hvi.dvir_inspection.corrective_action;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.sylanex.hvi.R;
import com.sylanex.hvi.database.wo_database.TaskDB;
import com.sylanex.hvi.workorder.task.HVI_WO_Task;

import java.util.List;

public class ActionAdapter extends RecyclerView.Adapter<ActionAdapter.MyViewHolder> {

    private List<HVI_WO_Task> taskModelList;
    private ItemClickListener clickListener;
    private StatusClickListener statusClickListener;
    private String[] status;
    private Context mContext;
    private int[] status_color;

    /**
     * The context must supply the wo_status and colorArray_lite array resources, which are read
     * once here. addNote later casts the same context to Activity, so it must be one.
     */
    public ActionAdapter(Context mContext, List<HVI_WO_Task> taskModelList) {
        this.taskModelList = taskModelList;
        this.mContext = mContext;
        status = this.mContext.getResources().getStringArray(R.array.wo_status);
        status_color = this.mContext.getResources().getIntArray(R.array.colorArray_lite);
    }


    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView inspectionNo_tv,inspection_tv;
        ImageView note;
        MaterialButton status1,status2,status3;
        MaterialButtonToggleGroup status_toggle;

        MyViewHolder(View view) {
            super(view);
            inspectionNo_tv = view.findViewById(R.id.inspectionNo_tv);
            inspection_tv = view.findViewById(R.id.inspection_tv);
            note = view.findViewById(R.id.note);
            status_toggle=view.findViewById(R.id.status_toggle);
            status1=view.findViewById(R.id.status1);
            status2=view.findViewById(R.id.status2);
            status3=view.findViewById(R.id.status3);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.corrective_action_row, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        HVI_WO_Task item = taskModelList.get(position);

        // Numbering is 1-based from the bound position, so the third row reads "3.", and a row
        // that moves without being rebound keeps its old label.
        holder.inspectionNo_tv.setText((position + 1) + ".");
        holder.inspection_tv.setText(item.getTask_name());


        // All three tints are reset to grey first because holders are recycled and would otherwise
        // keep a colour from an earlier row.
        holder.status1.setBackgroundTintList(ContextCompat.getColorStateList(mContext, R.color.grey_10));
        holder.status2.setBackgroundTintList(ContextCompat.getColorStateList(mContext, R.color.grey_10));
        holder.status3.setBackgroundTintList(ContextCompat.getColorStateList(mContext, R.color.grey_10));

        // The status must not be null, since equals is called on it. Only 4, 7 and 0 are matched
        // exactly; any other value, including the 1 written by status2, checks status2 in red.
        String task_status = item.getTask_status();

        if(task_status.equals("4")){
            holder.status_toggle.check(holder.status1.getId());
            holder.status1.setBackgroundTintList(ContextCompat.getColorStateList(mContext, R.color.green_lite));
        }else if(task_status.equals("7")){
            holder.status_toggle.check(holder.status3.getId());
            holder.status3.setBackgroundTintList(ContextCompat.getColorStateList(mContext, R.color.grey_lite));
        }else if(task_status.equals("0")){
            holder.status1.setBackgroundTintList(ContextCompat.getColorStateList(mContext, R.color.grey_10));
            holder.status2.setBackgroundTintList(ContextCompat.getColorStateList(mContext, R.color.grey_10));
            holder.status3.setBackgroundTintList(ContextCompat.getColorStateList(mContext, R.color.grey_10));
            // Status 0 leaves no button checked, so the row shows no choice until one is clicked.
            holder.status_toggle.clearChecked();
        }else{
            holder.status_toggle.check(holder.status2.getId());
            holder.status2.setBackgroundTintList(ContextCompat.getColorStateList(mContext, R.color.red_lite));
        }

        // A note counts as present only when it is non-null and non-empty, which picks the blue
        // icon over the plain one.
        final String noteValue = item.getWorkorder_note();
        if (noteValue != null && !noteValue.isEmpty()) {
            holder.note.setImageResource(R.drawable.ic_note_blue);
        } else {
            holder.note.setImageResource(R.drawable.ic_note);
        }

        // The listeners capture item from this bind and read the holder's current adapter position
        // when clicked; updateItem refreshes the row, so the captured item is replaced on the next bind.
        holder.status1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes 4, the value that bind maps back to status1. The tints change at once,
                // before the rebind that updateItem triggers.
                taskStatusUpdate("4",item.getmId(),holder.getAdapterPosition());
                holder.status1.setBackgroundTintList(ContextCompat.getColorStateList(mContext, R.color.green_lite));
                holder.status2.setBackgroundTintList(ContextCompat.getColorStateList(mContext, R.color.grey_10));
                holder.status3.setBackgroundTintList(ContextCompat.getColorStateList(mContext, R.color.grey_10));
            }
        });

        holder.status2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes 1, which bind treats as the fallback case and shows on status2.
                taskStatusUpdate("1",item.getmId(),holder.getAdapterPosition());
                holder.status1.setBackgroundTintList(ContextCompat.getColorStateList(mContext, R.color.grey_10));
                holder.status2.setBackgroundTintList(ContextCompat.getColorStateList(mContext, R.color.red_lite));
                holder.status3.setBackgroundTintList(ContextCompat.getColorStateList(mContext, R.color.grey_10));
            }
        });

        holder.status3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                taskStatusUpdate("7",item.getmId(),holder.getAdapterPosition());
                holder.status1.setBackgroundTintList(ContextCompat.getColorStateList(mContext, R.color.grey_10));
                holder.status2.setBackgroundTintList(ContextCompat.getColorStateList(mContext, R.color.grey_10));
                holder.status3.setBackgroundTintList(ContextCompat.getColorStateList(mContext, R.color.grey_lite));
            }
        });

        holder.note.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Prefills the dialog with the note text captured at this bind. After a save,
                // updateItem rebinds the row, which captures the new text.
                addNote(item.getmId(), noteValue, holder.getAdapterPosition());
            }
        });
    }

    /**
     * Opens a new TaskDB for each call and reloads the task by id, so its other stored fields are
     * kept. It changes only the status, saves with true, then puts the reloaded object into the
     * list at the given position.
     */
    private void taskStatusUpdate(String status,String id,int position) {
        TaskDB db = new TaskDB(mContext);
        HVI_WO_Task task = db.getTaskModelById(id);
        task.setTask_status(status);
        db.update(task, true);
        updateItem(position, task);
    }
    /**
     * Shows a note dialog prefilled with note. Saving reloads the task by id, stores the text with
     * update(task, false), refreshes row pos and closes the dialog, while an empty entry shows a
     * toast and leaves the dialog open.
     */
    private void addNote(String id, String note, int pos) {
        Activity origin = (Activity) mContext;

        final MaterialAlertDialogBuilder dialog = new MaterialAlertDialogBuilder(mContext);
        dialog.setCancelable(false);
        LayoutInflater inflater = origin.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.daily_dialog_activity, null);
        dialog.setView(dialogView);

        MaterialButton cancel = dialogView.findViewById(R.id.cancel);
        MaterialButton done = dialogView.findViewById(R.id.done);
        ImageView mic = dialogView.findViewById(R.id.mic);

        // The layout's own cancel, done and mic controls are hidden, so only the dialog's Save and
        // Close buttons act.
        cancel.setVisibility(View.GONE);
        done.setVisibility(View.GONE);
        mic.setVisibility(View.GONE);

        final EditText et_note = dialogView.findViewById(R.id.et_note);
        et_note.setText(note);

        // A null listener is passed so the button is created, and the real listener is attached
        // after show(). A click then does not dismiss the dialog by itself, which lets the
        // empty-note check keep it open.
        dialog.setPositiveButton(R.string.save, null);
        dialog.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                origin.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                dialog.dismiss();
            }
        });

        final AlertDialog alertDialog = dialog.create();
        alertDialog.show();

        // getButton returns the button only once the dialog has been shown, so this call has to
        // come after show().
        Button okBt = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        okBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String note = et_note.getText().toString();
                // Only an empty string is rejected; a note made only of spaces passes and is
                // saved.
                if (note.isEmpty()) {
                    Toast.makeText(origin, R.string.note_empty, Toast.LENGTH_SHORT).show();
                } else {
                    TaskDB db = new TaskDB(mContext);
                    HVI_WO_Task task = db.getTaskModelById(id);
                    task.setWorkorder_note(note);
                    db.update(task, false);
                    updateItem(pos, task);
                    alertDialog.dismiss();
                    origin.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return taskModelList.size();
    }

    /**
     * Uses notifyItemRemoved, so rows below keep the numbering label from their last bind until
     * rebound.
     */
    public void removeItem(int position) {
        taskModelList.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Inserts the task at the top and refreshes every row, since every numbering label shifts by
     * one.
     */
    public void addItem(HVI_WO_Task task) {
        taskModelList.add(0, task);
        notifyDataSetChanged();
    }

    /**
     * This adapter overrides only the two-argument onBindViewHolder, so the payload is not read
     * and the row is fully rebound from the new task.
     */
    public void updateItem(int position, HVI_WO_Task task) {
        taskModelList.set(position, task);
        notifyItemChanged(position, task);
    }

    public void setClickListener(ItemClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }
    public void setStatusClickListener(StatusClickListener statusClickListener) {
        this.statusClickListener = statusClickListener;
    }

    /**
     * Both listener interfaces take the clicked view and its row position; the adapter stores
     * whichever one is passed to its setter.
     */
    public interface ItemClickListener {
        void onClick(View view, int position);
    }
    public interface StatusClickListener {
        void onClick(View view, int position);
    }
}
