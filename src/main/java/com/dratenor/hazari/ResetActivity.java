/*
 * Shows a reset confirmation panel that slides up from below the screen and returns the choice
 * with result code 1. The first button sends "buttonPassed" 2 and the second sends 1. Both set the
 * container background to transparent before finishing. Back press is ignored, so a button must be
 * pressed.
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

public class ResetActivity extends AppCompatActivity {

    RelativeLayout backgroundLayout;
    int animDuration = 300;
    float density;
    Point screenSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset);

        backgroundLayout = findViewById(R.id.resetBGContainer);

        Display display = getWindowManager().getDefaultDisplay();
        screenSize = new Point();
        display.getSize(screenSize);
        density = getResources().getDisplayMetrics().density;
        // The panel begins half a screen plus 180 dp low and ends 15 dp above its layout position.
        // For example, at density 2.0 the end offset is -30 px.
        backgroundLayout.setTranslationY((screenSize.y / 2) + (180 * density));
        backgroundLayout.animate().translationY(-15 * density).setDuration(animDuration);

        final Button button = findViewById(R.id.button);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Code here executes on main thread after user presses button
                Intent returnIntent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt("buttonPassed", 2);
                returnIntent.putExtras(bundle);
                // Both buttons use result code 1, so the caller tells them apart only by
                // "buttonPassed".
                setResult(1, returnIntent);
                RelativeLayout resetContainer = findViewById(R.id.resetContainer);
                resetContainer.setBackgroundColor(Color.TRANSPARENT);
                finish();

            }
        });

        final Button button1 = findViewById(R.id.button1);
        button1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Code here executes on main thread after user presses button
                Intent returnIntent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt("buttonPassed", 1);
                returnIntent.putExtras(bundle);
                setResult(1, returnIntent);
                RelativeLayout resetContainer = findViewById(R.id.resetContainer);
                resetContainer.setBackgroundColor(Color.TRANSPARENT);
                finish();
            }
        });
    }

    /**
     * The empty override drops the back press, so the panel stays open.
     */
    @Override
    public void onBackPressed() {
        //prevent closing on back press
    }

}
