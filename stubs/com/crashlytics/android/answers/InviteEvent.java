// Stand-in for Crashlytics Answers' InviteEvent (com.crashlytics.sdk.android:answers, Fabric):
// holds the invite method for the logging Answers stand-in.
package com.crashlytics.android.answers;

public class InviteEvent {

    private String method;

    public InviteEvent putMethod(String method) {
        this.method = method;
        return this;
    }

    @Override
    public String toString() {
        return "method=" + method;
    }
}
