/*
 * Shows a dialog where the player picks a call from a radio group, then returns that call to the
 * launching activity. onCreate reads the suggested call from the intent and the hint setting from
 * the "enter" preferences. It then wires two buttons. The confirm button turns the checked radio
 * position into a call value and finishes with result code 3. The hint button checks the suggested
 * radio and shows it in a toast. Outside touches and back press do not close the dialog, so
 * confirming is the only way out.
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
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dratenor.hazarioffline.R;

import com.flurry.android.FlurryAgent;

public class CallActivity extends AppCompatActivity {

    /**
     * Call value passed in by the launcher. The matching radio index is this value minus 2.
     */
    int suggestedCall;
    boolean hintOn;
    /**
     * Set once the hint button is pressed. It is read only to log whether a shown hint went
     * unused.
     */
    boolean hintClicked;
    RadioGroup callGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call);
        this.setFinishOnTouchOutside(false); //prevent closing on outside touch

        //move app window to the top if screen height is small
        Display display = getWindowManager().getDefaultDisplay();
        Point dimension = new Point();
        display.getSize(dimension);
        float  density = getResources().getDisplayMetrics().density;
        // Compares pixels against 450 dp. For example, at density 2.0 an 850 px tall display is
        // under 900 px, so the window gets top gravity.
        if (dimension.y<(450*density))
        {
            getWindow().getAttributes().gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        }

        SharedPreferences pref = getSharedPreferences("enter", Context.MODE_PRIVATE);
        // Defaults to true, so the hint button shows unless the preference was stored as false.
        hintOn = pref.getBoolean("isCallHintOn", true);

        Bundle extras = getIntent().getExtras();
        // getExtras() must not be null here. getInt returns 0 if "suggestedCall" is absent.
        suggestedCall = extras.getInt("suggestedCall");
        System.out.println("debug1 suggestedCall:" + suggestedCall);
        callGroup = findViewById(R.id.radioGroup);

        final Button button = findViewById(R.id.button);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Code here executes on main thread after user presses button
                int selectedId = callGroup.getCheckedRadioButtonId();
                View selectedButton = callGroup.findViewById(selectedId);
                // When nothing is checked, the checked id is -1, the lookup finds no view, and
                // indexOfChild gives -1.
                int selected = callGroup.indexOfChild(selectedButton);
                if (selected == -1) {
                    FlurryAgent.logEvent("Select Your Call Alert Showed");
                    Toast toast = Toast.makeText(getBaseContext(), "Select Your Call", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else {
                    if (hintOn && !hintClicked)
                        FlurryAgent.logEvent("Hint On But Not Clicked");
                    // Radio position 0 stands for call 2. For example, the fourth button (index 3)
                    // returns 5.
                    selected = selected + 2;
                    Intent returnIntent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putInt("selectedCall", selected);
                    returnIntent.putExtras(bundle);
                    // Result code 3 with the "selectedCall" extra is what the launching activity
                    // reads back.
                    setResult(3, returnIntent);
                    finish();
                }
            }
        });

        final Button hintButton = findViewById(R.id.button1);
        hintButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryAgent.logEvent("Hint Button Clicked");
                hintClicked=true;
                ((RadioButton)callGroup.getChildAt(suggestedCall-2)).setChecked(true);
                String hint="Suggested Call: " + String.valueOf(suggestedCall);
                Toast toast = Toast.makeText(getBaseContext(), hint, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });

        // GONE removes the hint button from the layout, rather than only hiding it.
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
