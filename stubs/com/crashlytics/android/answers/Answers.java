// Stand-in for Crashlytics Answers (com.crashlytics.sdk.android:answers, Fabric), an analytics
// service that is not available here. It sends nothing; events are only written to the log.
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {

    private static final String TAG = "Answers";

    private static final Answers INSTANCE = new Answers();

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logInvite(InviteEvent event) {
        Log.i(TAG, "invite: " + event);
    }
}
