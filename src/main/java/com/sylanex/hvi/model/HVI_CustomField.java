/*
 * Holds one custom-field settings record as forty String fields, each with its own getter and
 * setter and no other logic. The fields fall into three groups by prefix: inspection, daily and
 * wo. The inspection and daily groups each have five numbered fields, five flags, two signs and
 * two sign flags, and inspection also has inspector_name. The wo group has only five fields and
 * five flags. Setting one field never changes another, so nothing here keeps a field in step with
 * the flag that has the same number.
 */
package com.sylanex.hvi.model;

import com.google.gson.annotations.SerializedName;

/**
 * One row of the HVI_CustomField table, read and written by CustomFieldDB. Gson maps the fields
 * through their @SerializedName keys, so the keys are the table's column names; every value is
 * kept as a String unless the table defines the column otherwise.
 */
public class HVI_CustomField {

    /**
     * Like every field here, the id is a String, so a numeric id from JSON is held as its decimal
     * text.
     */
    @SerializedName("id")
    private String mId;

    /**
     * First of five inspection fields numbered 1 to 5; each one is independent and is null when
     * its key is absent.
     */
    @SerializedName("inspection_field1")
    private String inspection_field1;

    @SerializedName("inspection_field2")
    private String inspection_field2;

    @SerializedName("inspection_field3")
    private String inspection_field3;

    @SerializedName("inspection_field4")
    private String inspection_field4;

    @SerializedName("inspection_field5")
    private String inspection_field5;

    /**
     * Only two sign slots, numbered 1 and 2, against five numbered fields.
     */
    @SerializedName("inspection_sign1")
    private String inspection_sign1;

    @SerializedName("inspection_sign2")
    private String inspection_sign2;

    /**
     * No field like this exists in the daily or wo groups.
     */
    @SerializedName("inspector_name")
    private String inspector_name;

    /**
     * Five flags numbered like the inspection fields; each is held as text and never checked or
     * turned into a boolean here.
     */
    @SerializedName("inspection_flag1")
    private String inspection_flag1;

    @SerializedName("inspection_flag2")
    private String inspection_flag2;

    @SerializedName("inspection_flag3")
    private String inspection_flag3;

    @SerializedName("inspection_flag4")
    private String inspection_flag4;

    @SerializedName("inspection_flag5")
    private String inspection_flag5;

    /**
     * These two sign flags match inspection_sign1 and inspection_sign2 by number in their names
     * only; the class does not link them.
     */
    @SerializedName("inspection_sign_flag1")
    private String inspection_sign_flag1;

    @SerializedName("inspection_sign_flag2")
    private String inspection_sign_flag2;

    /**
     * The daily group repeats the inspection layout of five fields, two signs, five flags and two
     * sign flags, but has no inspector name.
     */
    @SerializedName("daily_field1")
    private String daily_field1;

    @SerializedName("daily_field2")
    private String daily_field2;

    @SerializedName("daily_field3")
    private String daily_field3;

    @SerializedName("daily_field4")
    private String daily_field4;

    @SerializedName("daily_field5")
    private String daily_field5;

    /**
     * These daily signs are separate from the inspection signs with the same numbers.
     */
    @SerializedName("daily_sign1")
    private String daily_sign1;

    @SerializedName("daily_sign2")
    private String daily_sign2;

    /**
     * Daily flags are separate fields from the inspection flags; setting inspection_flag1 leaves
     * daily_flag1 as it was.
     */
    @SerializedName("daily_flag1")
    private String daily_flag1;

    @SerializedName("daily_flag2")
    private String daily_flag2;

    @SerializedName("daily_flag3")
    private String daily_flag3;

    @SerializedName("daily_flag4")
    private String daily_flag4;

    @SerializedName("daily_flag5")
    private String daily_flag5;

    /**
     * Same two-slot pattern as the inspection sign flags, kept in their own fields.
     */
    @SerializedName("daily_sign_flag1")
    private String daily_sign_flag1;

    @SerializedName("daily_sign_flag2")
    private String daily_sign_flag2;

    /**
     * The wo group has five fields and five flags but no sign or sign-flag slots, so code that
     * loops over all three groups cannot expect wo sign accessors.
     */
    @SerializedName("wo_field1")
    private String wo_field1;

    @SerializedName("wo_field2")
    private String wo_field2;

    @SerializedName("wo_field3")
    private String wo_field3;

    @SerializedName("wo_field4")
    private String wo_field4;

    @SerializedName("wo_field5")
    private String wo_field5;

    /**
     * Numbered 1 to 5 like the wo fields, and held as text in the same way as the other groups'
     * flags.
     */
    @SerializedName("wo_flag1")
    private String wo_flag1;

    @SerializedName("wo_flag2")
    private String wo_flag2;

    @SerializedName("wo_flag3")
    private String wo_flag3;

    @SerializedName("wo_flag4")
    private String wo_flag4;

    @SerializedName("wo_flag5")
    private String wo_flag5;

    /**
     * Gson builds the object through this constructor; all forty fields start null until a key or
     * a setter fills them.
     */
    public HVI_CustomField() {
    }

    /**
     * The m prefix stays in the accessor names, so the pair is getmId and setmId.
     */
    public String getmId() {
        return mId;
    }

    public void setmId(String mId) {
        this.mId = mId;
    }

    /**
     * Each getter returns the stored reference as it is, null included, with no default put in its
     * place.
     */
    public String getInspection_field1() {
        return inspection_field1;
    }

    /**
     * Setters accept null or any text without checks, and they touch only their own field.
     */
    public void setInspection_field1(String inspection_field1) {
        this.inspection_field1 = inspection_field1;
    }

    public String getInspection_field2() {
        return inspection_field2;
    }

    public void setInspection_field2(String inspection_field2) {
        this.inspection_field2 = inspection_field2;
    }

    public String getInspection_field3() {
        return inspection_field3;
    }

    public void setInspection_field3(String inspection_field3) {
        this.inspection_field3 = inspection_field3;
    }

    public String getInspection_field4() {
        return inspection_field4;
    }

    public void setInspection_field4(String inspection_field4) {
        this.inspection_field4 = inspection_field4;
    }

    public String getInspection_field5() {
        return inspection_field5;
    }

    public void setInspection_field5(String inspection_field5) {
        this.inspection_field5 = inspection_field5;
    }

    public String getInspection_sign1() {
        return inspection_sign1;
    }

    public void setInspection_sign1(String inspection_sign1) {
        this.inspection_sign1 = inspection_sign1;
    }

    public String getInspection_sign2() {
        return inspection_sign2;
    }

    public void setInspection_sign2(String inspection_sign2) {
        this.inspection_sign2 = inspection_sign2;
    }

    public String getInspector_name() {
        return inspector_name;
    }

    public void setInspector_name(String inspector_name) {
        this.inspector_name = inspector_name;
    }

    /**
     * Flag getters return the raw text, so a caller testing a flag has to compare strings itself.
     */
    public String getInspection_flag1() {
        return inspection_flag1;
    }

    public void setInspection_flag1(String inspection_flag1) {
        this.inspection_flag1 = inspection_flag1;
    }

    public String getInspection_flag2() {
        return inspection_flag2;
    }

    public void setInspection_flag2(String inspection_flag2) {
        this.inspection_flag2 = inspection_flag2;
    }

    public String getInspection_flag3() {
        return inspection_flag3;
    }

    public void setInspection_flag3(String inspection_flag3) {
        this.inspection_flag3 = inspection_flag3;
    }

    public String getInspection_flag4() {
        return inspection_flag4;
    }

    public void setInspection_flag4(String inspection_flag4) {
        this.inspection_flag4 = inspection_flag4;
    }

    public String getInspection_flag5() {
        return inspection_flag5;
    }

    public void setInspection_flag5(String inspection_flag5) {
        this.inspection_flag5 = inspection_flag5;
    }

    public String getInspection_sign_flag1() {
        return inspection_sign_flag1;
    }

    public void setInspection_sign_flag1(String inspection_sign_flag1) {
        this.inspection_sign_flag1 = inspection_sign_flag1;
    }

    public String getInspection_sign_flag2() {
        return inspection_sign_flag2;
    }

    public void setInspection_sign_flag2(String inspection_sign_flag2) {
        this.inspection_sign_flag2 = inspection_sign_flag2;
    }

    /**
     * Daily getters follow the same pattern and return null for any daily key the JSON lacked.
     */
    public String getDaily_field1() {
        return daily_field1;
    }

    public void setDaily_field1(String daily_field1) {
        this.daily_field1 = daily_field1;
    }

    public String getDaily_field2() {
        return daily_field2;
    }

    public void setDaily_field2(String daily_field2) {
        this.daily_field2 = daily_field2;
    }

    public String getDaily_field3() {
        return daily_field3;
    }

    public void setDaily_field3(String daily_field3) {
        this.daily_field3 = daily_field3;
    }

    public String getDaily_field4() {
        return daily_field4;
    }

    public void setDaily_field4(String daily_field4) {
        this.daily_field4 = daily_field4;
    }

    public String getDaily_field5() {
        return daily_field5;
    }

    public void setDaily_field5(String daily_field5) {
        this.daily_field5 = daily_field5;
    }

    public String getDaily_sign1() {
        return daily_sign1;
    }

    public void setDaily_sign1(String daily_sign1) {
        this.daily_sign1 = daily_sign1;
    }

    public String getDaily_sign2() {
        return daily_sign2;
    }

    public void setDaily_sign2(String daily_sign2) {
        this.daily_sign2 = daily_sign2;
    }

    public String getDaily_flag1() {
        return daily_flag1;
    }

    public void setDaily_flag1(String daily_flag1) {
        this.daily_flag1 = daily_flag1;
    }

    public String getDaily_flag2() {
        return daily_flag2;
    }

    public void setDaily_flag2(String daily_flag2) {
        this.daily_flag2 = daily_flag2;
    }

    public String getDaily_flag3() {
        return daily_flag3;
    }

    public void setDaily_flag3(String daily_flag3) {
        this.daily_flag3 = daily_flag3;
    }

    public String getDaily_flag4() {
        return daily_flag4;
    }

    public void setDaily_flag4(String daily_flag4) {
        this.daily_flag4 = daily_flag4;
    }

    public String getDaily_flag5() {
        return daily_flag5;
    }

    public void setDaily_flag5(String daily_flag5) {
        this.daily_flag5 = daily_flag5;
    }

    public String getDaily_sign_flag1() {
        return daily_sign_flag1;
    }

    public void setDaily_sign_flag1(String daily_sign_flag1) {
        this.daily_sign_flag1 = daily_sign_flag1;
    }

    public String getDaily_sign_flag2() {
        return daily_sign_flag2;
    }

    public void setDaily_sign_flag2(String daily_sign_flag2) {
        this.daily_sign_flag2 = daily_sign_flag2;
    }

    public String getWo_field1() {
        return wo_field1;
    }

    public void setWo_field1(String wo_field1) {
        this.wo_field1 = wo_field1;
    }

    public String getWo_field2() {
        return wo_field2;
    }

    public void setWo_field2(String wo_field2) {
        this.wo_field2 = wo_field2;
    }

    public String getWo_field3() {
        return wo_field3;
    }

    public void setWo_field3(String wo_field3) {
        this.wo_field3 = wo_field3;
    }

    public String getWo_field4() {
        return wo_field4;
    }

    public void setWo_field4(String wo_field4) {
        this.wo_field4 = wo_field4;
    }

    public String getWo_field5() {
        return wo_field5;
    }

    public void setWo_field5(String wo_field5) {
        this.wo_field5 = wo_field5;
    }

    /**
     * The wo flag accessors work the same way as the inspection and daily ones.
     */
    public String getWo_flag1() {
        return wo_flag1;
    }

    public void setWo_flag1(String wo_flag1) {
        this.wo_flag1 = wo_flag1;
    }

    public String getWo_flag2() {
        return wo_flag2;
    }

    public void setWo_flag2(String wo_flag2) {
        this.wo_flag2 = wo_flag2;
    }

    public String getWo_flag3() {
        return wo_flag3;
    }

    public void setWo_flag3(String wo_flag3) {
        this.wo_flag3 = wo_flag3;
    }

    public String getWo_flag4() {
        return wo_flag4;
    }

    public void setWo_flag4(String wo_flag4) {
        this.wo_flag4 = wo_flag4;
    }

    public String getWo_flag5() {
        return wo_flag5;
    }

    /**
     * This is the last accessor pair. The class defines no equals, hashCode or toString, so two
     * records holding the same values are still unequal under equals.
     */
    public void setWo_flag5(String wo_flag5) {
        this.wo_flag5 = wo_flag5;
    }
}
