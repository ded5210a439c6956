/*
 * A mutable holder that FBTools fills by Gson from the server's activity list. Gson matches JSON
 * keys to these field names, so a key missing from the answer leaves 0 or null. FBTools.getAward
 * finds an activity by its id, and type is compared as a string.
 */
package com.zaldenia.sdk.model.fb;

/**
 * One Facebook activity from the server list; type "1" share, "2" like, "3" invite.
 */
public class ActivityBean {
    private int id;
    private String type;
    private int status;
    private String share_url;
    private String fb_link;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getShare_url() {
        return share_url;
    }

    public void setShare_url(String share_url) {
        this.share_url = share_url;
    }

    public String getFb_link() {
        return fb_link;
    }

    public void setFb_link(String fb_link) {
        this.fb_link = fb_link;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes, so a null one prints as 'null'.
        return "ActivityBean{" +
                "id=" + id +
                ", type='" + type + '\'' +
                ", status=" + status +
                ", share_url='" + share_url + '\'' +
                ", fb_link='" + fb_link + '\'' +
                '}';
    }
}
