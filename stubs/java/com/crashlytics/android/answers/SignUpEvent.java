// Stand-in for the unserved Answers SDK (Crashlytics' event service): a sign-up event for
// Answers.logSignUp, which sends nothing.
package com.crashlytics.android.answers;

public class SignUpEvent {

    public SignUpEvent putMethod(String method) {
        return this;
    }

    public SignUpEvent putSuccess(boolean success) {
        return this;
    }
}
