// Stand-in for Firebase Remote Config's FirebaseRemoteConfig: defaults are read from the app's XML
// resource; a fetch succeeds but brings no remote values, so the active values are the defaults.
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.provider.FirebaseInitProvider;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static final String TAG = "FirebaseRemoteConfig";
    private static FirebaseRemoteConfig instance;

    private final Context context;
    private final Map<String, String> defaults = new HashMap<>();
    private Map<String, String> active = new HashMap<>();
    private Map<String, String> fetched = null;

    private FirebaseRemoteConfig(Context context) {
        this.context = context;
    }

    /** The instance; needs the context kept by FirebaseInitProvider. */
    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            Context context = FirebaseInitProvider.applicationContext();
            if (context == null) {
                throw new IllegalStateException("FirebaseInitProvider has not run: is it in the manifest?");
            }
            instance = new FirebaseRemoteConfig(context);
        }
        return instance;
    }

    /** Sets the defaults from an XML resource: <defaultsMap><entry><key/><value/></entry>... */
    public synchronized void setDefaultsAsync(int xmlResId) {
        defaults.clear();
        XmlResourceParser parser = context.getResources().getXml(xmlResId);
        try {
            String tag = null;
            String key = null;
            String value = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                    if (tag.equals("entry")) {
                        key = null;
                        value = null;
                    }
                } else if (event == XmlPullParser.TEXT && "key".equals(tag)) {
                    key = parser.getText().trim();
                } else if (event == XmlPullParser.TEXT && "value".equals(tag)) {
                    value = parser.getText();
                } else if (event == XmlPullParser.END_TAG) {
                    if (parser.getName().equals("entry") && key != null) {
                        defaults.put(key, value == null ? "" : value);
                    }
                    tag = null;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "could not read the defaults resource", e);
        } finally {
            parser.close();
        }
    }

    /** Fetch: succeeds, with no remote values. */
    public synchronized Task<Boolean> fetch(long minimumFetchIntervalSeconds) {
        // The interval is ignored here; the library throttles fetches by it.
        fetched = new HashMap<>();
        return Tasks.forResult(true);
    }

    /** Activate: the fetched values become the active ones; false if nothing was fetched since. */
    public synchronized Task<Boolean> activate() {
        if (fetched == null) return Tasks.forResult(false);
        active = fetched;
        fetched = null;
        return Tasks.forResult(true);
    }

    public boolean getBoolean(String key) {
        String value = value(key);
        // Only "true" or "1" count as true here; the library also accepts values such as "yes" and
        // "on".
        return value.trim().equalsIgnoreCase("true") || value.trim().equals("1");
    }

    public String getString(String key) {
        return value(key);
    }

    public long getLong(String key) {
        try {
            return Long.parseLong(value(key).trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    private synchronized String value(String key) {
        if (active.containsKey(key)) return active.get(key);
        String value = defaults.get(key);
        return value == null ? "" : value;
    }
}
