/*
 * Runs two startup checks, then shows the start screen with new game, resume and rate buttons.
 * onCreate returns before setContentView when NativeCaller.b() reports false, or when the package
 * name differs from the name built from packNameCodes; either way the layout is never set and no
 * buttons are bound. Starting a new game clears the resume flag in this activity's preferences and
 * then opens MainActivity. Rating records "isRated" and then opens the store listing.
 */
package com.dratenor.hazari;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;

import com.dratenor.hazarioffline.R;

public class HomeActivity extends AppCompatActivity {

    /**
     * Character codes that buildPackName joins into the package name expected by onCreate.
     */
    private int[] packNameCodes = { 99, 111, 109, 46, 100, 114, 97, 116, 101, 110, 111, 114, 46, 104, 97, 122, 97, 114, 105, 111, 102, 102, 108, 105, 110, 101 };

    private String buildPackName() {
        // Appends one character per code in array order, then logs the result.
        String packName = "";
        for (int c : packNameCodes) {
            packName += Character.toString ((char) c);
        }
        System.out.println("debug1 GeneratedPackName:"+packName);
        return packName;
    }

    ImageButton newGameButton;
    ImageButton resumeButton;
    ImageButton rateButton;

    void resumeGame() {
    }

    void startNewGame() {
        // getPreferences returns a file private to this activity, so this "isResumeAvailable" is
        // separate from other preference files.
        SharedPreferences pref = getPreferences(MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("isResumeAvailable", false);
        // commit writes synchronously, so the cleared flag is stored before MainActivity starts.
        editor.commit();

        Intent i = new Intent(HomeActivity.this, MainActivity.class);
        startActivity(i);
    }

    // rate button functions
    void rateApp() {
        SharedPreferences pref = getPreferences(MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("isRated", true);
        editor.commit();

        // Uses the running package name, not the built one, for the store listing.
        Uri uri = Uri.parse("market://details?id=" + getBaseContext().getPackageName());
        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // open the store in its own task without history
        myAppLinkToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        try {
            startActivity(myAppLinkToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + getBaseContext().getPackageName())));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Check for NDK ERROR
        boolean isErrored = !NativeCaller.b();
        // Relies on the native library that MainApplication loads.
        if (isErrored)
            return;

        // Check for PACK ERROR
        String correctPackName = buildPackName();
        // On a mismatch the activity also stays without its layout.
        if (!getPackageName().equals(correctPackName))
            return;

        setContentView(R.layout.activity_home);

        newGameButton = findViewById(R.id.newBtnBegin);
        newGameButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Code here executes on main thread after user presses button
                startNewGame();
            }
        });

        resumeButton = findViewById(R.id.resume);
        resumeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Code here executes on main thread after user presses button
                resumeGame();
            }
        });

        rateButton = findViewById(R.id.newRateBegin);
        rateButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Code here executes on main thread after user presses button
                rateApp();
            }
        });

        SharedPreferences pref = getPreferences(MODE_PRIVATE);

        // resume visibility
        Boolean isResumeAvailable = pref.getBoolean("isResumeAvailable", false);
        // Only ever sets the buttons to VISIBLE. When the flag is false, they keep the visibility
        // the layout defines.
        if (isResumeAvailable) {

            newGameButton.setVisibility(View.VISIBLE);
            resumeButton.setVisibility(View.VISIBLE);
            rateButton.setVisibility(View.VISIBLE);

        }

    }

}
