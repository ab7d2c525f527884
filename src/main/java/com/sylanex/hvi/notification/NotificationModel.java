package com.sylanex.hvi.notification;

/**
 * Plain holder for one stored notification row. All fields are strings, and none are checked or
 * defaulted, so every field may be null.
 */
public class NotificationModel {
    /**
     * Selects the navigation target: workorder_assignment, workorder_status, breakdown,
     * inspection_fault, corrective_action or incident_report, compared without regard to case.
     */
    private String area;
    private String assign;
    private String master_email;
    private String message;
    /**
     * Holds "0" for unread and "1" for read. The notification screen compares it with "0" and
     * throws if it is null.
     */
    private String read_status;
    /**
     * Used to look up the inspection report locally, or to request its sync.
     */
    private String report_number;
    /**
     * Serves as the row id for the read, unread and delete operations.
     */
    private String time_stamp;
    private String title;
    private String url;
    private String vehicle_number;
    /**
     * Used to look up the work order locally, or to request its sync.
     */
    private String wo_number;
    private String wo_status;
    private String created_date;


    public String getArea() {
        return this.area;
    }

    public String getTime_stamp() {
        return this.time_stamp;
    }

    public void setTime_stamp(String time_stamp2) {
        this.time_stamp = time_stamp2;
    }

    public void setArea(String area2) {
        this.area = area2;
    }

    public String getRead_status() {
        return this.read_status;
    }

    public void setRead_status(String read_status2) {
        this.read_status = read_status2;
    }

    public String getMaster_email() {
        return this.master_email;
    }

    public void setMaster_email(String master_email2) {
        this.master_email = master_email2;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title2) {
        this.title = title2;
    }

    public String getMessage() {
        return this.message;
    }

    public void setMessage(String message2) {
        this.message = message2;
    }

    public String getAssign() {
        return this.assign;
    }

    public void setAssign(String assign2) {
        this.assign = assign2;
    }

    public String getUrl() {
        return this.url;
    }

    public void setUrl(String url2) {
        this.url = url2;
    }

    public String getVehicle_number() {
        return this.vehicle_number;
    }

    public void setVehicle_number(String vehicle_number2) {
        this.vehicle_number = vehicle_number2;
    }

    public String getWo_number() {
        return this.wo_number;
    }

    public void setWo_number(String wo_number2) {
        this.wo_number = wo_number2;
    }

    public String getWo_status() {
        return this.wo_status;
    }

    public void setWo_status(String wo_status2) {
        this.wo_status = wo_status2;
    }

    public String getReport_number() {
        return this.report_number;
    }

    public void setReport_number(String report_number2) {
        this.report_number = report_number2;
    }

    public String getCreated_date() {
        return created_date;
    }

    public void setCreated_date(String created_date) {
        this.created_date = created_date;
    }
}
