/*
 * Shows a rating prompt that slides up from below the screen and returns the user's choice with
 * result code 6. The first button reports "buttonPassed" 2 and clears the container background
 * before finishing. The second button reports 1. Back press is ignored, so one of the buttons must
 * be used.
 */
package com.dratenor.hazari;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.dratenor.hazarioffline.R;

public class RateActivity extends AppCompatActivity {

    RelativeLayout middleLayout;
    int animDuration = 300;
    float density;
    Point screenSize;

    /**
     * Looks the container up on every call rather than keeping a field for it.
     */
    void clearBackground() {
        // make the container background transparent
        RelativeLayout rateContainer = findViewById(R.id.rateContainer);
        rateContainer.setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public void onBackPressed() {
        //prevent closing on back press
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rate);

        middleLayout = findViewById(R.id.rateMiddle);

        Display display = getWindowManager().getDefaultDisplay();
        screenSize = new Point();
        display.getSize(screenSize);
        density = getResources().getDisplayMetrics().density;
        // Starts the panel half a screen plus 270 dp below its place, then animates it to 0 over
        // animDuration ms.
        middleLayout.setTranslationY((screenSize.y / 2) + (270 * density));
        middleLayout.animate().translationY(0).setDuration(animDuration);

        final Button button = findViewById(R.id.button);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Code here executes on main thread after user presses button

                Intent returnIntent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt("buttonPassed", 2);
                returnIntent.putExtras(bundle);
                // setResult runs before finish, so the caller receives this result.
                setResult(6, returnIntent);
                RelativeLayout rateContainer = findViewById(R.id.rateContainer);
                rateContainer.setBackgroundColor(Color.TRANSPARENT);
                clearBackground();
                finish();
            }
        });

        final Button button1 = findViewById(R.id.button1);
        button1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Code here executes on main thread after user presses button
                Intent returnIntent = new Intent();
                Bundle bundle = new Bundle();
                // Value 1 marks the other choice. This path leaves the background unchanged.
                bundle.putInt("buttonPassed", 1);
                returnIntent.putExtras(bundle);
                setResult(6, returnIntent);
                finish();
            }
        });
    }
}
