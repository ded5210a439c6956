/*
 * An immutable snapshot of the settings file: the constructor reads nine keys once from the given
 * Properties, which must not be null. Because getProperty is given a default, a missing key yields
 * "" and never null, while a key present with an empty value also gives "".
 */
package com.zaldenia.sdk.bean;

import java.util.Properties;

/**
 * The SDK's settings as the game ships them in its assets; see ConfigManager.
 */
public class SdkParam {
    private final String gameId;
    private final String mAppID;
    private final String appKey;
    private final String mChanneName;
    private final String versionName;
    private final String facebookAppID;
    private final String appsFlyerKey;
    private final String googlePublicKey;
    private final String serverUrl;

    public SdkParam(Properties settings) {
        gameId = settings.getProperty("game_id", "");
        mAppID = settings.getProperty("app_id", "");
        appKey = settings.getProperty("app_key", "");
        mChanneName = settings.getProperty("channel_name", "");
        // Read from the sdk_version key; the app's own version comes from ApkInfo.
        versionName = settings.getProperty("sdk_version", "");
        facebookAppID = settings.getProperty("facebook_app_id", "");
        appsFlyerKey = settings.getProperty("appsflyer_key", "");
        googlePublicKey = settings.getProperty("google_public_key", "");
        // HttpConfig.getBaseUrl adds a trailing "/" when this value lacks one, so an empty value
        // makes every request path start at "/".
        serverUrl = settings.getProperty("server_url", "");
    }

    public String getGameId() {
        return gameId;
    }

    public String getmAppID() {
        return mAppID;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getmChanneName() {
        return mChanneName;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getFacebookAppID() {
        return facebookAppID;
    }

    public String getAppsFlyerKey() {
        return appsFlyerKey;
    }

    public String getGooglePublicKey() {
        return googlePublicKey;
    }

    public String getServerUrl() {
        return serverUrl;
    }
}
