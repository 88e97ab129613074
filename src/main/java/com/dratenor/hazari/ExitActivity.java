/*
 * Shows a confirmation panel that slides up into place and returns the user's choice to the caller
 * as the int extra "buttonPassed", always with result code 5. Both buttons funnel into close, and
 * back presses are swallowed, so the activity never finishes without a result set.
 */
package com.dratenor.hazari;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.dratenor.hazarioffline.R;

/**
 * Exit confirmation: button sends "buttonPassed" 2 (exit) and button1 sends 1 (stay), both with
 * result code 5.
 */
public class ExitActivity extends AppCompatActivity {

    /**
     * Duration of the slide-in, in milliseconds as ViewPropertyAnimator.setDuration takes it.
     */
    int animDuration = 300;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exit);

        RelativeLayout backgroundLayout = findViewById(R.id.exitBGContainer);
        float density = getResources().getDisplayMetrics().density;
        // Slides up from below the screen, as the reset panel does.
        backgroundLayout.setTranslationY(getResources().getDisplayMetrics().heightPixels / 2 + 180 * density);
        // Animating back to 0 returns the panel to the position the layout gave it.
        backgroundLayout.animate().translationY(0).setDuration(animDuration);

        findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                close(2);
            }
        });
        findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                close(1);
            }
        });
    }

    /**
     * setResult must come before finish, or the caller receives the default cancelled result
     * instead of code 5 and the extra.
     */
    void close(int buttonPassed) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("buttonPassed", buttonPassed);
        setResult(5, returnIntent);
        finish();
    }

    /**
     * Back is ignored, so closing always goes through a button and sets a result.
     */
    @Override
    public void onBackPressed() {
        //prevent closing on back press
    }
}
