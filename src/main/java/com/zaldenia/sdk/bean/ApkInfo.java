/*
 * An immutable value: its three fields are final and set once in the constructor.
 * ConfigManager.init builds it, passing "" for a missing Android ID and "" and 0 when package info
 * is unavailable.
 */
package com.zaldenia.sdk.bean;

/**
 * What the SDK reports of the app that carries it.
 */
public class ApkInfo {
    private final String androidId;
    private final String versionName;
    private final long versionCode;

    public ApkInfo(String androidId, String versionName, long versionCode) {
        this.androidId = androidId;
        this.versionName = versionName;
        this.versionCode = versionCode;
    }

    public String getAndroidId() {
        return androidId;
    }

    public String getVersionName() {
        return versionName;
    }

    public long getVersionCode() {
        return versionCode;
    }
}
