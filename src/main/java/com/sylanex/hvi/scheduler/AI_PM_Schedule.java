package com.sylanex.hvi.scheduler;

/**
 * Preventive-maintenance schedule entry opened from ScheduleHome's second add button with the same
 * extras as AddUpdateSchedule ("source" = "add", or "update" with "row_id"). No AI suggestion
 * service exists in this app, so the screen is the AddUpdateSchedule form itself: the schedule
 * id comes from the server counter and the new schedule is saved through ScheduleDB the same way.
 */
public class AI_PM_Schedule extends AddUpdateSchedule {
}
