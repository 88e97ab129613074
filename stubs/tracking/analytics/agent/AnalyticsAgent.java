// Stand-in for an analytics agent's AnalyticsAgent: events and session ends are written to the
// log (tag "AnalyticsAgent") instead of being sent to a server.
package tracking.analytics.agent;

import android.content.Context;
import android.util.Log;

public class AnalyticsAgent {
    private static final String TAG = "AnalyticsAgent";

    public static void logEvent(String event) {
        Log.i(TAG, "event: " + event);
    }

    public static void onEndSession(Context context) {
        Log.i(TAG, "session end: " + context.getClass().getSimpleName());
    }

    public static class Builder {
        private boolean logEnabled = false;

        public Builder setLogEnabled(boolean enabled) {
            logEnabled = enabled;
            return this;
        }

        public void build(Context context, String apiKey) {
            // The agent's own messages are logged only when log is enabled; events always are.
            if (logEnabled) Log.d(TAG, "started for " + context.getPackageName());
        }
    }
}
