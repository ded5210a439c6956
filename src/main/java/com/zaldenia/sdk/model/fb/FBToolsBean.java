/*
 * Pairs an activity type with its status code; both are set only by the constructor, as there are
 * no setters, and toString prints both for logs.
 */
package com.zaldenia.sdk.model.fb;

/**
 * The outcome of one Facebook activity: status 1 done, 2 award received.
 */
public class FBToolsBean {
    private String type;
    private int status;

    public FBToolsBean(String type, int status) {
        this.type = type;
        this.status = status;
    }

    public String getType() {
        return type;
    }

    public int getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return "FBToolsBean{" +
                "type='" + type + '\'' +
                ", status=" + status +
                '}';
    }
}
