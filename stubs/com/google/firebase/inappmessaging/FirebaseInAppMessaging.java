// Stand-in for Firebase In-App Messaging's FirebaseInAppMessaging: there are no campaigns, so a
// trigger only logs the event.
package com.google.firebase.inappmessaging;

import android.util.Log;

public class FirebaseInAppMessaging {
    private static final FirebaseInAppMessaging INSTANCE = new FirebaseInAppMessaging();

    public static FirebaseInAppMessaging getInstance() {
        return INSTANCE;
    }

    public void triggerEvent(String eventName) {
        // Only logs; no message is ever shown.
        Log.d("FirebaseInAppMessaging", "event " + eventName + ": no campaign to show");
    }
}
