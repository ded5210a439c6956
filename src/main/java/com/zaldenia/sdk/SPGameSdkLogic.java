/*
 * Answers who is logged in, for the request parameters.
 */
package com.zaldenia.sdk;

import android.content.Context;

public class SPGameSdkLogic {

    /**
     * The logged-in uid; "" when nobody is.
     */
    public String getUid(Context context) {
        return SPGameSdk.GAME_SDK.getTokenLogic().getUserId(context);
    }
}
