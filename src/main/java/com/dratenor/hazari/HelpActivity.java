/*
 * Shows a help pager whose slides sit in a horizontal container that is moved by translation, not
 * by scrolling. nextClicked and previousClicked receive the tapped arrow button. They step
 * pageIndex within 0..4, animate the container to that page, and toggle arrow visibility at the
 * ends. onCreate slides the panel up from below the screen and disables the scroll view. Back
 * press and the close button both finish with result code 9 and "buttonPassed" 1.
 */
package com.dratenor.hazari;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.dratenor.hazarioffline.R;

public class HelpActivity extends AppCompatActivity {

    HorizontalScrollView scrollView;
    LinearLayout slideContainer;
    RelativeLayout rateMiddle;
    /**
     * Zero-based index of the slide shown. It stays within 0..4 because the arrow that would leave
     * that range is hidden.
     */
    int pageIndex = 0;
    int scrollPosition = 0;
    int slideDuration = 300;
    int rateDuration = 300;
    float density;
    Point screenSize;

    public void nextClicked(View view) {
        // The view passed in must be the next ImageButton, since it is cast and hidden on page 4.
        pageIndex++;

        //hide the next button on the last page
        if (pageIndex == 4) {
            ImageButton btn = (ImageButton) view;
            btn.setVisibility(View.INVISIBLE);
        }

        if (pageIndex > 0) {
            ImageButton btn = findViewById(R.id.previousBtn);
            btn.setVisibility(View.VISIBLE);
        }
        // Each page is 496 dp wide. For example, page 2 at density 3.0 translates the container by
        // -2976 px.
        slideContainer.animate().translationX(-496 * density * pageIndex).setDuration(slideDuration);
    }

    public void previousClicked(View view) {
        pageIndex--;

        //hide the previous button on the first page
        if (pageIndex == 0) {
            ImageButton btn = (ImageButton) view;
            btn.setVisibility(View.INVISIBLE);
        }

        // Stepping back from the last page makes the next arrow visible again.
        if (pageIndex < 4) {
            ImageButton btn = findViewById(R.id.nextBtn);
            btn.setVisibility(View.VISIBLE);
        }
        slideContainer.animate().translationX(-496 * density * pageIndex).setDuration(slideDuration);
    }

    @Override
    public void onBackPressed() {

        // Returns the same data as the close button, so the caller cannot tell back press and
        // button apart.
        Intent returnIntent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("buttonPassed", 1);
        returnIntent.putExtras(bundle);
        setResult(9, returnIntent);
        finish();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        Display display = getWindowManager().getDefaultDisplay();
        screenSize = new Point();
        display.getSize(screenSize);
        scrollView = findViewById(R.id.scrollView);
        slideContainer = findViewById(R.id.slideContainer);
        density = getResources().getDisplayMetrics().density;

        rateMiddle = findViewById(R.id.rateMiddle);
        // Starts the panel half a screen plus 330 dp below its place, then animates it to 0 over
        // rateDuration ms.
        rateMiddle.setTranslationY(screenSize.y / 2 + (330 * density));
        rateMiddle.animate().translationY(0).setDuration(rateDuration);

        // Disable the scroll view
        scrollView.setEnabled(false);
        // Returning false leaves each touch unconsumed, so it still reaches the view's own
        // handler.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        final Button button = findViewById(R.id.button);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Code here executes on main thread after user presses button
                Intent returnIntent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt("buttonPassed", 1);
                returnIntent.putExtras(bundle);
                setResult(9, returnIntent);
                finish();
            }
        });
    }
}
