/*
 * Month calendar of the work orders, opened from WorkOrderHome's calendar icon. Every approved
 * order from WorkOrderDB.getWorkorderListCalender is placed on its due date (or its start date when
 * it has no due date); a day holding only completed orders gets a blue dot, a day holding only
 * open ones a red dot, and a mixed day the two-dot marker. The list under the calendar shows the
 * orders of the chosen day, today at first. Tapping an order syncs its child tables and opens it
 * in WorkOrderView, as the work order lists do; on return the calendar and list are rebuilt.
 */
package com.sylanex.hvi.workorder;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.applandeo.materialcalendarview.CalendarView;
import com.applandeo.materialcalendarview.EventDay;
import com.applandeo.materialcalendarview.listeners.OnDayClickListener;
import com.sylanex.hvi.R;
import com.sylanex.hvi.database.ScheduleDB;
import com.sylanex.hvi.database.WorkOrderDB;
import com.sylanex.hvi.database.wo_database.AdditionalCostDB;
import com.sylanex.hvi.database.wo_database.AttachmentDB;
import com.sylanex.hvi.database.wo_database.LaborDB;
import com.sylanex.hvi.database.wo_database.RemarkDB;
import com.sylanex.hvi.database.wo_database.TaskDB;
import com.sylanex.hvi.database.wo_database.WoPartsDB;
import com.sylanex.hvi.util.BaseActivity;
import com.sylanex.hvi.workorder.worker_dashboard.WorkOrderView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CalanderWorkOrder extends BaseActivity {

    CalendarView calendarView;
    TextView tv_date, emptyText;
    RecyclerView woListView;
    WorkorderAdapter woAdapter;
    /**
     * Orders of each marked day, keyed by the day's local midnight.
     */
    Map<Date, List<HVI_Workorder>> dayMap;
    /**
     * Last day shown in the list, reloaded when a work order screen returns.
     */
    Calendar clickedDayCalendar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wo_calendar);

        calendarView = findViewById(R.id.calendarView);
        tv_date = findViewById(R.id.tv_date);
        emptyText = findViewById(R.id.empty);
        woListView = findViewById(R.id.woListView);
        woListView.setLayoutManager(new LinearLayoutManager(this));

        LinearLayout btn_back = findViewById(R.id.btn_back);
        btn_back.setOnClickListener(view -> onBackPressed());

        calendarView.setOnDayClickListener(new OnDayClickListener() {
            @Override
            public void onDayClick(EventDay eventDay) {
                clickedDayCalendar = eventDay.getCalendar();
                setWorkorderListByDate(clickedDayCalendar);
            }
        });

        clickedDayCalendar = Calendar.getInstance();
        loadCalendar();
    }

    /**
     * Reads the orders, groups them by day, sets the markers and shows the chosen day's orders.
     */
    private void loadCalendar() {
        dayMap = new HashMap<>();
        List<HVI_Workorder> list = new WorkOrderDB(this).getWorkorderListCalender();
        SimpleDateFormat format = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
        for (HVI_Workorder wo : list) {
            String date = wo.getDue_date();
            if (date == null || date.trim().isEmpty()) {
                date = wo.getStart_date();
            }
            if (date == null || date.trim().isEmpty()) {
                continue;
            }
            try {
                // Only the date part of "dd-MMM-yyyy hh:mm a" is used, so it parses to midnight.
                Date day = format.parse(date.trim().split("\\s+")[0]);
                List<HVI_Workorder> dayList = dayMap.get(day);
                if (dayList == null) {
                    dayList = new ArrayList<>();
                    dayMap.put(day, dayList);
                }
                dayList.add(wo);
            } catch (Exception e) {
                // An unreadable date leaves the order off the calendar.
            }
        }

        List<EventDay> events = new ArrayList<>();
        for (Map.Entry<Date, List<HVI_Workorder>> entry : dayMap.entrySet()) {
            boolean completed = false, open = false;
            for (HVI_Workorder wo : entry.getValue()) {
                if ("4".equals(wo.getWo_status())) {
                    completed = true;
                } else {
                    open = true;
                }
            }
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(entry.getKey());
            if (completed && open) {
                events.add(new EventDay(calendar, R.drawable.ic_dot_two));
            } else if (completed) {
                events.add(new EventDay(calendar, R.drawable.ic_dot_blue));
            } else {
                events.add(new EventDay(calendar, R.drawable.ic_dot_red));
            }
        }
        calendarView.setEvents(events);
        setWorkorderListByDate(clickedDayCalendar);
    }

    private void setWorkorderListByDate(Calendar cal) {
        Calendar day = Calendar.getInstance();
        day.setTime(cal.getTime());
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);

        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
        tv_date.setText(sdf.format(day.getTime()));

        List<HVI_Workorder> list = dayMap.get(day.getTime());
        if (list == null) {
            list = new ArrayList<>();
        }
        emptyText.setVisibility(list.size() == 0 ? View.VISIBLE : View.GONE);

        woAdapter = new WorkorderAdapter(this, list, 1);
        woListView.setAdapter(woAdapter);
        woAdapter.setClickListener(new WorkorderAdapter.ItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                openWorkorder(woAdapter.getItem(position));
            }
        });
    }

    /**
     * Pulls the order's tasks, parts, labor, costs, remarks, attachments and linked schedule, then
     * opens it after half a second, as the work order lists do.
     */
    private void openWorkorder(HVI_Workorder item) {
        final String wo_row_id = item.getmId();
        final String schedule_id = item.getLink_schedule();

        final ProgressDialog ringProgressDialog = ProgressDialog.show(this, getResources().getString(R.string.pleaseWait),
                getString(R.string.loading), true);
        ringProgressDialog.setCancelable(false);
        ringProgressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.my_progress_indeterminate));
        ringProgressDialog.show();

        new TaskDB(this).taskSyncWO(wo_row_id);
        new WoPartsDB(this).wo_partsSyncWO(wo_row_id);
        new LaborDB(this).laborSyncWO(wo_row_id);
        new AdditionalCostDB(this).additionalCostSyncWO(wo_row_id);
        new RemarkDB(this).remarkSyncWO(wo_row_id);
        new AttachmentDB(this).attachmentSyncWO(wo_row_id);
        if (schedule_id != null && !schedule_id.equals(""))
            new ScheduleDB(this).scheduleSyncByID(schedule_id);

        new CountDownTimer(500, 1000) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                if (isDestroyed()) return;
                if (ringProgressDialog.isShowing()) {
                    ringProgressDialog.dismiss();
                }
                Intent intent = new Intent(CalanderWorkOrder.this, WorkOrderView.class);
                intent.putExtra("update", "update");
                intent.putExtra("wo_row_id", wo_row_id);
                startActivityForResult(intent, 209);
            }
        }.start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        loadCalendar();
    }
}
