// Stand-in for the unserved Answers SDK (Crashlytics' event service): events are accepted and
// nothing is sent.
package com.crashlytics.android.answers;

public class Answers {

    private static final Answers INSTANCE = new Answers();

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logSignUp(SignUpEvent event) {
    }
}
