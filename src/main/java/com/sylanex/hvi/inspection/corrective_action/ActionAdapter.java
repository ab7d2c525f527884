/*
 * Lists work-order tasks with a three-way status toggle and a note icon per row, saving each
 * change straight to the task database. Rows are bound from taskModelList; tapping a status button
 * writes "4", "1" or "7" through TaskDB, puts the reloaded task back with updateItem and shows a
 * loading dialog that a handler closes a second later. Tapping the note icon opens a dialog whose
 * Save button rejects an empty note and otherwise stores it the same way. The context must be an
 * Activity, because the note dialog casts it to one.
 */
package com.sylanex.hvi.inspection.corrective_action;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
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

    private ItemClickListener clickListener;
    private StatusClickListener statusClickListener;
    private List<HVI_WO_Task> taskModelList;
    private Context mContext;
    /**
     * Built once in the constructor and shared by every status update: shown on each tap, closed
     * by setStatusDialog.
     */
    ProgressDialog progress_dialog;
    private String [] status;
    private int [] status_color;

    public ActionAdapter(Context mContext,List<HVI_WO_Task> workList) {
        this.taskModelList = workList;
        this.mContext = mContext;
        this.status = mContext.getResources().getStringArray(R.array.wo_status);
        this.status_color = this.mContext.getResources().getIntArray(R.array.colorArray_lite);
        //create loading progressbar
        progressStuff();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.corrective_action_row, parent, false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final HVI_WO_Task action = taskModelList.get(position);
        // Shows a one-based row number, so position 0 reads "1.".
        holder.inspectionNo_tv.setText((position+1)+".");
        holder.inspection_tv.setText(action.getTask_name());

        //status background list
        holder.status1.setBackgroundTintList(ContextCompat.getColorStateList(mContext,R.color.grey_10));
        // All three buttons start grey on every bind so a recycled row doesn't keep a previous
        // task's highlight.
        holder.status2.setBackgroundTintList(ContextCompat.getColorStateList(mContext,R.color.grey_10));
        holder.status3.setBackgroundTintList(ContextCompat.getColorStateList(mContext,R.color.grey_10));

        //status based colors
        String st = action.getTask_status();
        // Any status other than "4", "7" or "0" selects the fail button; equals is called on the
        // status, so it must not be null.
        if(st.equals("4")){ //pass
            holder.status_toggle.check(holder.status1.getId());
            holder.status1.setBackgroundTintList(ContextCompat.getColorStateList(mContext,R.color.green_lite));
        }
        else if(st.equals("7")){ //suppress
            holder.status_toggle.check(holder.status3.getId());
            holder.status3.setBackgroundTintList(ContextCompat.getColorStateList(mContext,R.color.grey_lite));
        }
        else if(st.equals("0")){ //no status
            holder.status1.setBackgroundTintList(ContextCompat.getColorStateList(mContext,R.color.grey_10));
            holder.status2.setBackgroundTintList(ContextCompat.getColorStateList(mContext,R.color.grey_10));
            holder.status3.setBackgroundTintList(ContextCompat.getColorStateList(mContext,R.color.grey_10));
            // clearChecked leaves no button selected in the toggle group.
            holder.status_toggle.clearChecked();
        }
        else{ //fail
            holder.status_toggle.check(holder.status2.getId());
            holder.status2.setBackgroundTintList(ContextCompat.getColorStateList(mContext,R.color.red_lite));
        }

        // Captured at bind time; the note dialog opens with this value, and a newly saved note
        // reaches it only after updateItem rebinds the row.
        final String noteValue=action.getWorkorder_note();
        // A non-empty note shows the blue icon, otherwise the plain one.
        if(noteValue!=null && !noteValue.isEmpty()){
            holder.note.setImageResource(R.drawable.ic_note_blue);
        }else{
            holder.note.setImageResource(R.drawable.ic_note);
        }

        // Listeners are attached on every bind so each closes over the task now shown in this row.
        holder.status1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter position is read at click time because the bound position can be
                // stale after inserts or removals.
                taskStatusUpdate("4",action.getmId(),holder.getAdapterPosition());
                // Tints change at once; the rebind requested by updateItem then applies the same
                // colours from the stored status.
                holder.status1.setBackgroundTintList(ContextCompat.getColorStateList(mContext,R.color.green_lite));
                holder.status2.setBackgroundTintList(ContextCompat.getColorStateList(mContext,R.color.grey_10));
                holder.status3.setBackgroundTintList(ContextCompat.getColorStateList(mContext,R.color.grey_10));
            }
        });

        holder.status2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fail is stored as "1"; binding treats any value other than "4", "7" and "0" the
                // same way.
                taskStatusUpdate("1",action.getmId(),holder.getAdapterPosition());
                holder.status1.setBackgroundTintList(ContextCompat.getColorStateList(mContext,R.color.grey_10));
                holder.status2.setBackgroundTintList(ContextCompat.getColorStateList(mContext,R.color.red_lite));
                holder.status3.setBackgroundTintList(ContextCompat.getColorStateList(mContext,R.color.grey_10));
            }
        });

        holder.status3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                taskStatusUpdate("7",action.getmId(),holder.getAdapterPosition());
                holder.status1.setBackgroundTintList(ContextCompat.getColorStateList(mContext,R.color.grey_10));
                holder.status2.setBackgroundTintList(ContextCompat.getColorStateList(mContext,R.color.grey_10));
                holder.status3.setBackgroundTintList(ContextCompat.getColorStateList(mContext,R.color.grey_lite));
            }
        });
        holder.note.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addNote(action.getmId(),noteValue,holder.getAdapterPosition());
            }
        });

    }

    /**
     * Reloads the task by id, sets the new status, saves it and puts the saved object at the row's
     * position; NO_POSITION means the row is no longer bound, so nothing is written.
     */
    private void taskStatusUpdate(String status,String mid, int position){
        if(position == RecyclerView.NO_POSITION) return;
        // Shown before the database work and closed one second later by setStatusDialog, however
        // long the work took.
        progress_dialog.show();
        TaskDB db = new TaskDB(mContext);
        HVI_WO_Task temp= db.getTaskModelById(mid);
        temp.setTask_status(status);
        db.update(temp, true);
        updateItem(position,temp);
        setStatusDialog();
    }

    /**
     * Posts the close one second (1000 ms) later on a Handler of the calling thread's looper; the
     * isShowing check skips a dialog that is already closed.
     */
    private void setStatusDialog(){
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                if(progress_dialog.isShowing()){
                    progress_dialog.dismiss();
                }
            }
        }, 1000L);
    }

    /**
     * Opens a non-cancelable dialog with the note editor filled from existingNote; the layout's
     * own cancel, done and mic controls are hidden so only the dialog's Save and Close buttons
     * act.
     */
    private void addNote(String mid, String existingNote,int position){
        if(position == RecyclerView.NO_POSITION) return;
        // The cast needs mContext to be an Activity; its inflater and window are used below.
        final Activity origin = (Activity)mContext;
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(mContext);
        builder.setCancelable(false);
        LayoutInflater inflater = origin.getLayoutInflater();
        final View view = inflater.inflate(R.layout.daily_dialog_activity, null);

        builder.setView(view);
        final MaterialButton cancel = (MaterialButton) view.findViewById(R.id.cancel);
        final MaterialButton done = (MaterialButton) view.findViewById(R.id.done);
        final ImageView imgViewMic = view.findViewById(R.id.mic);
        cancel.setVisibility(View.GONE);
        done.setVisibility(View.GONE);
        imgViewMic.setVisibility(View.GONE);


        final EditText  et_note= (EditText)view.findViewById(R.id.et_note);
        et_note.setText(existingNote);
        // Save gets a null listener here and its handler after show(), since getButton returns the
        // button only once the dialog is shown.
        builder.setPositiveButton(R.string.save,null);
        builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Asks the activity window to keep the soft keyboard hidden once focus returns to
                // it.
                origin.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                dialog.dismiss();
            }
        });

        final AlertDialog alert = builder.create();
        alert.show();

        // the positive button gets its own listener so the dialog stays open on an empty note
        Button okayButton = alert.getButton(AlertDialog.BUTTON_POSITIVE);
        okayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String note = et_note.getText().toString();
                // Empty text keeps the dialog open with a toast; text of spaces only is not empty
                // and is saved.
                if(note.isEmpty()){
                    Toast.makeText(origin, R.string.note_empty,Toast.LENGTH_SHORT).show();
                }else {
                    TaskDB db = new TaskDB(mContext);
                    HVI_WO_Task temp= db.getTaskModelById(mid);
                    temp.setWorkorder_note(note);
                    db.update(temp, false);
                    // The position captured when the note icon was tapped is reused when Save is
                    // pressed.
                    updateItem(position,temp);

                    alert.dismiss();
                    origin.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return taskModelList.size();
    }

    public void removeItem(int position) {
        taskModelList.remove(position);
        // notify the item removed by position
        // to perform recycler view delete animations
        // NOTE: don't call notifyDataSetChanged()
        notifyItemRemoved(position);
    }

    public void addItem(HVI_WO_Task action) {
        // New tasks go to the top; a full refresh is used because every row's number below shifts
        // by one.
        taskModelList.add(0,action);
        // notify data changed to display newly added row
        notifyDataSetChanged();
    }

    public void updateItem(int position,HVI_WO_Task action) {
        // Passing the task as payload asks for a partial bind, but with only the two-argument
        // onBindViewHolder overridden the row is fully rebound.
        taskModelList.set(position,action);
        notifyItemChanged( position, action );
    }

    public interface ItemClickListener {
        void onClick(View view, int position);
    }

    public interface StatusClickListener {
        void onClick(View view, int position);
    }

    public void setClickListener(ItemClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

    public void setStatusClickListener(StatusClickListener listener) {
        this.statusClickListener = listener;
    }

    /**
     * Only looks up views; all data and listeners are set in onBindViewHolder.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView inspectionNo_tv, inspection_tv ;
        ImageView note;
        MaterialButton status1,status2,status3;
        MaterialButtonToggleGroup status_toggle;

        MyViewHolder(View view) {
            super(view);
            inspectionNo_tv =  view.findViewById(R.id.inspectionNo_tv);
            inspection_tv =  view.findViewById(R.id.inspection_tv);
            note =  view.findViewById(R.id.note);

            status_toggle = view.findViewById(R.id.status_toggle);
            status1= view.findViewById(R.id.status1);
            status2 = view.findViewById(R.id.status2);
            status3 = view.findViewById(R.id.status3);

        }
    }

    /**
     * Non-cancelable, so Back can't close it while the one-second timer runs.
     */
    private void progressStuff(){
        progress_dialog =new ProgressDialog(mContext);
        progress_dialog.setMessage(mContext.getString(R.string.loading));
        progress_dialog.setCancelable(false);
        progress_dialog.setIndeterminateDrawable(mContext.getResources().getDrawable(R.drawable.my_progress_indeterminate));
    }

}
