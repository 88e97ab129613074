/*
 * Provides the same call-selection dialog, but the call is picked on a NumberPicker limited to
 * 2..8. A value is therefore always present, and confirm needs no empty check. onCreate positions
 * the window for short screens, reads the suggested call and the hint setting, configures the
 * picker, and wires the confirm and hint buttons. Confirm returns the picker value under
 * "selectedCall" with result code 3. The hint button moves the picker to the suggested value.
 * Outside touches and back press are ignored.
 */
package com.dratenor.hazari;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dratenor.hazarioffline.R;

import com.flurry.android.FlurryAgent;

public class CallActivity2 extends AppCompatActivity {
    int suggestedCall;
    boolean hintOn;
    boolean hintClicked;
    NumberPicker callPicker=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call2);
        this.setFinishOnTouchOutside(false); //prevent closing on outside touch

        //reposition app window if screen height is small
        Display display = getWindowManager().getDefaultDisplay();
        Point dimension = new Point();
        display.getSize(dimension);
        float  density = getResources().getDisplayMetrics().density;
        int windowHeight=dimension.y;
        // Handles two bands. At or under 400 dp, the window is pinned to the top, 35 dp down.
        // Under 500 dp, it stays centred and is shifted by half the gap to 510 dp.
        if (windowHeight<=(400*density))
        {
            WindowManager.LayoutParams wmlp = getWindow().getAttributes();
            wmlp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            wmlp.y = (int) (35*density);   //y position
            getWindow().setAttributes(wmlp);
        }
        else if (windowHeight<(500*density))
        {
            WindowManager.LayoutParams wmlp = getWindow().getAttributes();
            // The result is negative in this band, so the centred window moves up. For example, at
            // density 2.0 and height 900 px, the offset is (900 - 1020) / 2 = -60 px.
            wmlp.y = (windowHeight-((int) (510*density)))/2;   //y position
            getWindow().setAttributes(wmlp);
        }

        SharedPreferences pref = getSharedPreferences("enter", Context.MODE_PRIVATE);
        // Defaults to true, so the hint button shows unless the preference was stored as false.
        hintOn = pref.getBoolean("isCallHintOn", true);

        Bundle extras = getIntent().getExtras();
        // getInt returns 0 if the extra is absent. getExtras() must not be null.
        suggestedCall = extras.getInt("suggestedCall");
        System.out.println("debug1 suggestedCall:" + suggestedCall);

        callPicker = findViewById(R.id.numberPicker);
        // A range of 2..8 covers every call value. With wrapping off, the wheel stops at both
        // ends.
        callPicker.setMinValue(2);
        callPicker.setMaxValue(8);
        callPicker.setWrapSelectorWheel(false);
        callPicker.setClickable(false);
        // Blocks focus on the picker's inner field, so the value can be changed by scrolling but
        // not by typing.
        callPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);


        final Button button = findViewById(R.id.button);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Code here executes on main thread after user presses button
               if (hintOn && !hintClicked)
                    FlurryAgent.logEvent("Hint On But Not Clicked");
                Intent returnIntent = new Intent();
                Bundle bundle = new Bundle();
                // Holds the current picker value. Setting the minimum raises the initial value to
                // 2, so an untouched picker returns 2.
                bundle.putInt("selectedCall", callPicker.getValue());
                returnIntent.putExtras(bundle);
                setResult(3, returnIntent);
                finish();
            }
        });

        final Button hintButton = findViewById(R.id.button1);
        hintButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryAgent.logEvent("Hint Button Clicked");
                hintClicked=true;
                // With wrapping off, setValue clamps to 2..8, so an out-of-range suggestion lands
                // on the nearest end.
                callPicker.setValue(suggestedCall);
                String hint="Suggested Call: " + String.valueOf(suggestedCall);
                Toast toast = Toast.makeText(getBaseContext(), hint, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });

        // GONE removes the hint button from the layout when hints are turned off.
        if (!hintOn)
        {
            FlurryAgent.logEvent("Select Call Hint Button Hide");
            hintButton.setVisibility(View.GONE);
        }

    }

    @Override
    public void onBackPressed() {
        //prevent closing on back press
    }
}
