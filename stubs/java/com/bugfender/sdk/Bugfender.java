package com.bugfender.sdk;

import android.util.Log;

/**
 * Stand-in for the Bugfender remote-logging SDK, which is not served by a public registry: the
 * lines it is given go to the device log instead of the remote service.
 */
public final class Bugfender {
    private Bugfender() {
    }

    public static void d(String tag, String text) {
        Log.d(tag, text);
    }
}
