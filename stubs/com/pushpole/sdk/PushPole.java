package com.pushpole.sdk;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the PushPole push service SDK, which no registry serves: it only notes the call, no
 * push service is registered and no message arrives.
 */
public class PushPole {

    public static void initialize(Context context, boolean showDialogOnFail) {
        Log.i("PushPole", "stand-in: no push service for " + context.getPackageName());
    }
}
