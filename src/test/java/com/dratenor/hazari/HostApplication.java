/*
 * Runs before MainApplication.onCreate in tests. It resets ProcessLifecycleOwner's counters, flags
 * and registry by reflection so each test starts as if no activity had started yet, then creates
 * and attaches every provider the package manager lists for this package. Any failure, including a
 * missing field, is rethrown as a RuntimeException and stops the test.
 */
package com.dratenor.hazari;

import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import java.lang.reflect.Field;

/**
 * The host's part that Robolectric skips: Android creates the manifest's providers before
 * Application.onCreate. ProcessLifecycleOwner is a process singleton, so its state from an earlier
 * test is cleared first.
 */
public class HostApplication extends MainApplication {
    @Override
    public void onCreate() {
        try {
            Object owner = ProcessLifecycleOwner.get();
            set(owner, "mStartedCounter", 0);
            set(owner, "mResumedCounter", 0);
            set(owner, "mPauseSent", true);
            set(owner, "mStopSent", true);
            set(owner, "mRegistry", new LifecycleRegistry(ProcessLifecycleOwner.get()));
            ProviderInfo[] providers = getPackageManager()
                    .getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS).providers;
            for (ProviderInfo info : providers) {
                // Each provider is built through its no-argument constructor. attachInfo then runs
                // its onCreate with this application as context.
                ContentProvider provider = (ContentProvider) Class.forName(info.name).newInstance();
                provider.attachInfo(this, info);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // Delegating last keeps the order described above: providers first, then
        // Application.onCreate.
        super.onCreate();
    }

    private static void set(Object target, String name, Object value) throws Exception {
        // getDeclaredField looks only at the runtime class itself, not its superclasses.
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
