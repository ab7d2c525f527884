package com.sylanex.hvi.helps_support.guide;

import com.google.gson.annotations.SerializedName;

/**
 * One row of the HVI_Video_Guide table, read and written by VideoDB. Gson maps the fields through
 * their @SerializedName keys, so the keys are the table's column names; every value is kept as a
 * String unless the table defines the column otherwise.
 */
public class HVI_Video_Guide {

    @SerializedName("id")
    private String mId;

    @SerializedName("title")
    private String title;

    @SerializedName("language")
    private String language;

    @SerializedName("url")
    private String url;

    @SerializedName("image")
    private String image;

    @SerializedName("sort_order")
    private String sort_order;

    public HVI_Video_Guide() {
    }

    public String getmId() {
        return mId;
    }

    public void setmId(String mId) {
        this.mId = mId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getSort_order() {
        return sort_order;
    }

    public void setSort_order(String sort_order) {
        this.sort_order = sort_order;
    }
}
