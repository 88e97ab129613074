// Stand-in for Firebase In-App Messaging (FirebaseInAppMessaging, under the obfuscated name the
// caller uses): there are no campaigns, so a trigger only logs the event.
package com.google.firebase.inappmessaging;

import android.util.Log;

public class r {
    private static final r INSTANCE = new r();

    public static r c() {
        return INSTANCE;
    }

    public void h(String eventName) {
        Log.d("FirebaseInAppMessaging", "event " + eventName + ": no campaign to show");
    }
}
