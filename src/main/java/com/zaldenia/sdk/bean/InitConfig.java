package com.zaldenia.sdk.bean;

/**
 * The remote config the server answers to init; event_status 1 switches event logging on.
 */
public class InitConfig {
    private int event_status;

    public int getEvent_status() {
        return event_status;
    }
}
