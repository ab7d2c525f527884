/*
 * Holds one row of DraftDB's item table as plain fields with a getter and setter each, and
 * DraftDB.readInspection fills every field column by column. It carries no inspection id, so a
 * list of these is tied to its inspection only by the query that built it.
 */
package com.sylanex.hvi.inspection.draft_inspection;

/**
 * The answer given to one checklist item of an inspection: the item (mId, checkList, subgroup,
 * type, range, sort_order), the chosen condition, a note and up to four picture paths. Filled from
 * the local draft stores (DraftDB, DailyInspectionDB); never sent to the server.
 */
public class InspectionChkModel {

    /**
     * The item id, which together with the inspection id keys the stored answer.
     */
    private String mId;
    private String checkList;
    private String condition;
    private String subgroup;
    /**
     * When read from DraftDB, the note and the four URLs are empty strings until the update
     * methods have set them.
     */
    private String note;
    private String type;
    private String range;
    private String url1;
    private String url2;
    private String url3;
    private String url4;
    /**
     * A plain int, so it is 0 on a new instance until set.
     */
    private int sort_order;

    public InspectionChkModel() {
    }

    public String getmId() {
        return mId;
    }

    public void setmId(String mId) {
        this.mId = mId;
    }

    public String getCheckList() {
        return checkList;
    }

    public void setCheckList(String checkList) {
        this.checkList = checkList;
    }

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public String getSubgroup() {
        return subgroup;
    }

    public void setSubgroup(String subgroup) {
        this.subgroup = subgroup;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getRange() {
        return range;
    }

    public void setRange(String range) {
        this.range = range;
    }

    public String getUrl1() {
        return url1;
    }

    public void setUrl1(String url1) {
        this.url1 = url1;
    }

    public String getUrl2() {
        return url2;
    }

    public void setUrl2(String url2) {
        this.url2 = url2;
    }

    public String getUrl3() {
        return url3;
    }

    public void setUrl3(String url3) {
        this.url3 = url3;
    }

    public String getUrl4() {
        return url4;
    }

    public void setUrl4(String url4) {
        this.url4 = url4;
    }

    public int getSort_order() {
        return sort_order;
    }

    public void setSort_order(int sort_order) {
        this.sort_order = sort_order;
    }
}
