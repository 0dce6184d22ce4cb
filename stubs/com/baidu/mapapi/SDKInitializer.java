// Stand-in for the Baidu map SDK initializer: keeps the application context that the map's
// bitmaps need.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private static Context context;

    public static void initialize(Context context) {
        SDKInitializer.context = context.getApplicationContext();
    }

    /** The context handed to initialize (not part of the SDK's API). */
    public static Context getContext() {
        return context;
    }
}
