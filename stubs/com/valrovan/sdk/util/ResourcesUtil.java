/*
 * Stand-in for the fusion host's ResourcesUtil: resource ids looked up by name in the app's
 * package; the host hands it its context through init.
 */
package com.valrovan.sdk.util;

import android.content.Context;
import android.content.res.Resources;

public final class ResourcesUtil {

    private static volatile ResourcesUtil instance;

    private final Context context;

    private ResourcesUtil(Context context) {
        this.context = context;
    }

    public static void init(Context context) {
        Context app = context.getApplicationContext();
        instance = new ResourcesUtil(app != null ? app : context);
    }

    public static ResourcesUtil get() {
        ResourcesUtil util = instance;
        if (util == null) {
            throw new IllegalStateException("ResourcesUtil.init(Context) was not called");
        }
        return util;
    }

    public int getDrawable(String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    public int getString(String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }

    public Resources getResources() {
        return context.getResources();
    }
}
