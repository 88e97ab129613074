// Stand-in for Firebase's FirebaseInitProvider: created at app start, it keeps the application
// context for the Firebase stand-ins. It serves no data.
package com.google.firebase.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class FirebaseInitProvider extends ContentProvider {
    private static Context applicationContext;

    public static synchronized Context applicationContext() {
        return applicationContext;
    }

    @Override
    public boolean onCreate() {
        synchronized (FirebaseInitProvider.class) {
            // Only keeps the application context; no FirebaseApp is set up, unlike the library.
            applicationContext = getContext().getApplicationContext();
        }
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
