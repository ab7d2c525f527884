/*
 * Holds one checklist item as a plain data row. Gson reads and writes the private fields directly
 * through their keys, while app code goes through the getters and setters, which pass values
 * through unchanged with no checks or conversion.
 */
package com.sylanex.hvi.inspection_form;

import com.google.gson.annotations.SerializedName;

/**
 * One row of the HVI_Checklist3 table, read and written by ChecklistDB3. Gson maps the fields
 * through their @SerializedName keys, so the keys are the table's column names; every value is a
 * String except sort_order, an int that the lists sort by.
 */
public class HVI_Checklist3 {

    /**
     * The item's own row id; Item_Activity loads and deletes an item by this value.
     */
    @SerializedName("id")
    private String mId;

    @SerializedName("user_email")
    private String user_email;

    /**
     * The form the item belongs to; together with subgroup_id it selects the items of one section.
     */
    @SerializedName("group_id")
    private String group_id;

    @SerializedName("subgroup_id")
    private String subgroup_id;

    @SerializedName("checklist")
    private String checklist;

    @SerializedName("language")
    private String language;

    /**
     * Item_Activity writes "1" to "6" here, one code per answer type; any other value, or null, is
     * shown as type "1" there.
     */
    @SerializedName("data_type")
    private String data_type;

    @SerializedName("alert")
    private String alert;

    /**
     * Item_Activity stores "1" when the item must be answered and "0" otherwise.
     */
    @SerializedName("required")
    private String required;

    /**
     * Holds "min-max" for a number item, for example "0-100", and an empty string for other types.
     */
    @SerializedName("range")
    private String range;

    @SerializedName("instruction")
    private String instruction;

    @SerializedName("instruction_link")
    private String instruction_link;

    /**
     * Being an int it cannot be null and defaults to 0. A new item gets the largest value in its
     * section plus one, so with 1, 2 and 5 stored it gets 6.
     */
    @SerializedName("sort_order")
    private int Sort_order;

    public HVI_Checklist3() {
    }

    /**
     * Builds an item of a section: id is the item's row id, groupId the form and subgroupId the
     * section it belongs to. sort_order stays 0.
     */
    public HVI_Checklist3(String id, String checklist, String groupId, String subgroupId,
                          String userEmail) {
        // Language, answer type, range, flags and instructions stay null until set.
        this.mId = id;
        this.checklist = checklist;
        this.group_id = groupId;
        this.subgroup_id = subgroupId;
        this.user_email = userEmail;
    }

    public String getmId() {
        return mId;
    }

    public void setmId(String mId) {
        this.mId = mId;
    }

    public String getUser_email() {
        return user_email;
    }

    public void setUser_email(String user_email) {
        this.user_email = user_email;
    }

    public String getGroup_id() {
        return group_id;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public String getSubgroup_id() {
        return subgroup_id;
    }

    public void setSubgroup_id(String subgroup_id) {
        this.subgroup_id = subgroup_id;
    }

    public String getChecklist() {
        return checklist;
    }

    public void setChecklist(String checklist) {
        this.checklist = checklist;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getData_type() {
        return data_type;
    }

    public void setData_type(String data_type) {
        this.data_type = data_type;
    }

    public String getAlert() {
        return alert;
    }

    public void setAlert(String alert) {
        this.alert = alert;
    }

    public String getRequired() {
        return required;
    }

    public void setRequired(String required) {
        this.required = required;
    }

    public String getRange() {
        return range;
    }

    public void setRange(String range) {
        this.range = range;
    }

    public String getInstruction() {
        return instruction;
    }

    public void setInstruction(String instruction) {
        this.instruction = instruction;
    }

    public String getInstruction_link() {
        return instruction_link;
    }

    public void setInstruction_link(String instruction_link) {
        this.instruction_link = instruction_link;
    }

    public int getSort_order() {
        return Sort_order;
    }

    public void setSort_order(int Sort_order) {
        this.Sort_order = Sort_order;
    }
}
