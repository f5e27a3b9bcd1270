// Stand-in for the OneSignal push SDK, whose servers can't be reached: it keeps what it is given.
package com.onesignal;

import android.content.Context;

public class OneSignal {

    static Context context;
    static String appId;

    public static void initWithContext(Context context) {
        OneSignal.context = context;
    }

    public static void setAppId(String appId) {
        OneSignal.appId = appId;
    }
}
