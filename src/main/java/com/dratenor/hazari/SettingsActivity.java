/*
 * Edits the game options: sound, vibration, auto deposit, auto arrange, one of four game lengths
 * and one of four levels, starting from values in the launching intent's extras. onCreate reads
 * those values, paints each button's on, off or selected image, and slides the panel up. Each
 * click handler flips a field and repaints its button. Both the back key and the close button
 * return every setting, plus the stored rated flag, in a bundle with result code 2, so the caller
 * must read the same keys. A rate panel opens the store page and stores isRated as true.
 */
package com.dratenor.hazari;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.dratenor.hazarioffline.R;

public class SettingsActivity extends AppCompatActivity {

    /**
     * Screen size in pixels and density, read in onCreate to place the panel off screen before it
     * slides in.
     */
    Point screenSize;
    float density;
    ImageButton soundButton;
    ImageButton vibrateButton;
    ImageButton autoArrangeButton;
    ImageButton autoDepositButton;

    ImageButton gameLength1Button;
    ImageButton gameLength2Button;
    ImageButton gameLength3Button;
    ImageButton gameLength4Button;

    ImageButton level1Button;
    ImageButton level2Button;
    ImageButton level3Button;
    ImageButton level4Button;
    int animDuration = 300;
    RelativeLayout settingMiddle;
    /**
     * These defaults are replaced in onCreate by the intent's values. Missing boolean keys read as
     * false, the length defaults to 1000 and the level defaults to 1.
     */
    boolean soundOn = true;
    boolean vibrateOn = true;
    boolean autoDepositOn = true;
    boolean autoArrangeOn = true;
    /**
     * One of 750, 1000, 1250 or 1500, each with its own button.
     */
    int gameLength = 1000;
    /**
     * Levels run 0 to 3 for the four level buttons in order; only level 0 allows auto arrange.
     */
    int gameLevel = 1;
    /**
     * Alpha used to show auto arrange as unavailable at levels other than 0.
     */
    float disabledAlpha = 0.3f;

    void finishWithResult() {
    }

    /**
     * Restores full alpha before toggling, then shows the image that matches the new state.
     */
    public void autoArangeBtnClicked(View v) {
        // Auto arrange is offered at level 0 only; other levels keep it dimmed and off.
        if (gameLevel != 0) {
            return;
        }
        autoArrangeButton.setAlpha(1.0f);
        if (autoArrangeOn) {
            autoArrangeButton.setImageResource(R.drawable.off);
            autoArrangeOn = false;
        } else {
            autoArrangeButton.setImageResource(R.drawable.on);
            autoArrangeOn = true;
        }
    }

    /**
     * Flips autoDepositOn, which is sent back under the isAutoCardTakingOn key, and shows the
     * image for the new state.
     */
    public void autoDepositeBtnClicked(View v) {
        if (autoDepositOn) {
            autoDepositButton.setImageResource(R.drawable.off);
            autoDepositOn = false;
        } else {
            autoDepositButton.setImageResource(R.drawable.on);
            autoDepositOn = true;
        }
    }

    /**
     * Each length handler selects its own length and repaints all four buttons so only one shows
     * the selected image; clicking the current length changes nothing.
     */
    public void gameLengthBtn1Clicked(View v) {
        if (gameLength != 750) {
            gameLength = 750;
            gameLength1Button.setImageResource(R.drawable.s750_selected);
            gameLength2Button.setImageResource(R.drawable.s1000);
            gameLength3Button.setImageResource(R.drawable.s1250);
            gameLength4Button.setImageResource(R.drawable.s1500);
        }
    }

    public void gameLengthBtn2Clicked(View v) {
        if (gameLength != 1000) {
            gameLength = 1000;
            gameLength1Button.setImageResource(R.drawable.s750);
            gameLength2Button.setImageResource(R.drawable.s1000_selected);
            gameLength3Button.setImageResource(R.drawable.s1250);
            gameLength4Button.setImageResource(R.drawable.s1500);
        }

    }

    public void gameLengthBtn3Clicked(View v) {
        if (gameLength != 1250) {
            gameLength = 1250;
            gameLength1Button.setImageResource(R.drawable.s750);
            gameLength2Button.setImageResource(R.drawable.s1000);
            gameLength3Button.setImageResource(R.drawable.s1250_selected);
            gameLength4Button.setImageResource(R.drawable.s1500);
        }

    }

    public void gameLengthBtn4Clicked(View v) {
        if (gameLength != 1500) {
            gameLength = 1500;
            gameLength1Button.setImageResource(R.drawable.s750);
            gameLength2Button.setImageResource(R.drawable.s1000);
            gameLength3Button.setImageResource(R.drawable.s1250);
            gameLength4Button.setImageResource(R.drawable.s1500_selected);
        }

    }

    /**
     * Level 0 re-enables auto arrange at full alpha. The on image is restored only if the flag is
     * still set; otherwise the off image stays.
     */
    public void gameLevelBtn1Clicked(View v) {
        if (gameLevel != 0) {
            gameLevel = 0;
            autoArrangeButton.setAlpha(1.0f);
            if(autoArrangeOn) {
                autoArrangeButton.setImageResource(R.drawable.on);
            }
            level1Button.setImageResource(R.drawable.easy_selected);
            level2Button.setImageResource(R.drawable.medium);
            level3Button.setImageResource(R.drawable.hard);
            level4Button.setImageResource(R.drawable.advenced);
        }


    }

    /**
     * Other levels dim auto arrange and show its off image but leave autoArrangeOn unchanged, so
     * the saved flag can still be true and its on image returns when switching back to level 0.
     */
    public void gameLevelBtn2Clicked(View v) {
        if (gameLevel != 1) {
            gameLevel = 1;
            autoArrangeButton.setAlpha(disabledAlpha);
            autoArrangeButton.setImageResource(R.drawable.off);
            level1Button.setImageResource(R.drawable.easy);
            level2Button.setImageResource(R.drawable.medium_selected);
            level3Button.setImageResource(R.drawable.hard);
            level4Button.setImageResource(R.drawable.advenced);
        }

    }

    public void gameLevelBtn3Clicked(View v) {
        if (gameLevel != 2) {
            gameLevel = 2;
            autoArrangeButton.setAlpha(disabledAlpha);
            autoArrangeButton.setImageResource(R.drawable.off);
            level1Button.setImageResource(R.drawable.easy);
            level2Button.setImageResource(R.drawable.medium);
            level3Button.setImageResource(R.drawable.hard_selected);
            level4Button.setImageResource(R.drawable.advenced);
        }

    }

    public void gameLevelBtn4Clicked(View v) {
        if (gameLevel != 3) {
            gameLevel = 3;
            autoArrangeButton.setAlpha(disabledAlpha);
            autoArrangeButton.setImageResource(R.drawable.off);
            level1Button.setImageResource(R.drawable.easy);
            level2Button.setImageResource(R.drawable.medium);
            level3Button.setImageResource(R.drawable.hard);
            level4Button.setImageResource(R.drawable.advenced_selected);
        }

    }

    /**
     * Builds the same bundle as the close button's listener, so leaving by back also hands every
     * setting to the caller with result code 2.
     */
    @Override
    public void onBackPressed() {
        Intent intentActivityResult = new Intent();
        Bundle conData = new Bundle();
        // NameKey1 is always 5, regardless of any setting.
        conData.putInt("NameKey1", 5);
        conData.putBoolean("isSoundOn", soundOn);
        conData.putBoolean("isVibrateOn", vibrateOn);
        conData.putBoolean("isAutoCardTakingOn", autoDepositOn);
        conData.putBoolean("isAutoArrangeOn", autoArrangeOn);
        conData.putInt("gameLength", gameLength);
        conData.putInt("gameLevel", gameLevel);
        // Read from this activity's own preferences, which rateBtnClicked writes.
        conData.putBoolean("isRatedPrevious", getPreferences(Context.MODE_PRIVATE).getBoolean("isRated", false));
        intentActivityResult.putExtras(conData);
        setResult(2, intentActivityResult);
        finishWithResult();
        finish();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);
        setFinishOnTouchOutside(false);
        final Button button = findViewById(R.id.button);
        // Extras must be present here; missing boolean keys read as false.
        Bundle extras = getIntent().getExtras();

        soundOn = extras.getBoolean("isSoundOn");
        vibrateOn = extras.getBoolean("isVibrateOn");
        autoDepositOn = extras.getBoolean("isAutoCardTakingOn");
        autoArrangeOn = extras.getBoolean("isAutoArrangeOn");
        extras.getBoolean("isRatedPrevious");
        gameLength = extras.getInt("gameLength", 1000);
        gameLevel = extras.getInt("gameLevel", 1);
        extras.getInt("totalNoOfWin", 0);

        soundButton = findViewById(R.id.soundBtn);
        vibrateButton = findViewById(R.id.vibrateBtn);
        autoArrangeButton = findViewById(R.id.autoArangeBtn);
        autoDepositButton = findViewById(R.id.autoDepositeBtn);

        gameLength1Button = findViewById(R.id.gameLengthBtn1);
        gameLength2Button = findViewById(R.id.gameLengthBtn2);
        gameLength3Button = findViewById(R.id.gameLengthBtn3);
        gameLength4Button = findViewById(R.id.gameLengthBtn4);

        level1Button = findViewById(R.id.gameLevelBtn1);
        level2Button = findViewById(R.id.gameLevelBtn2);
        level3Button = findViewById(R.id.gameLevelBtn3);
        level4Button = findViewById(R.id.gameLevelBtn4);
        rateView= findViewById(R.id.rateView);

        // Auto-arrange starts dimmed with the off image at every level but 0.
        if (gameLevel != 0) {
            autoArrangeButton.setAlpha(disabledAlpha);
            autoArrangeButton.setImageResource(R.drawable.off);
        }

        // Only off states are set here; an on setting keeps the button's image from the layout.
        if (!soundOn) {
            soundButton.setImageResource(R.drawable.off);
        }
        if (!vibrateOn) {
            vibrateButton.setImageResource(R.drawable.off);
        }
        // At a level other than 0, this repeats the off image already set above.
        if (!autoArrangeOn) {
            autoArrangeButton.setImageResource(R.drawable.off);
        }
        if (!autoDepositOn) {
            autoDepositButton.setImageResource(R.drawable.off);
        }

        // A length other than the four choices leaves every length button unselected until a click
        // makes the handlers repaint all four.
        if (gameLength == 750) {
            gameLength1Button.setImageResource(R.drawable.s750_selected);
        } else if (gameLength == 1000) {
            gameLength2Button.setImageResource(R.drawable.s1000_selected);
        } else if (gameLength == 1250) {
            gameLength3Button.setImageResource(R.drawable.s1250_selected);
        }else if (gameLength == 1500) {
            gameLength4Button.setImageResource(R.drawable.s1500_selected);
        }

        // A level outside 0 to 3 leaves no level button marked selected.
        if (gameLevel == 0) {
            level1Button.setImageResource(R.drawable.easy_selected);
        } else if (gameLevel == 1) {
            level2Button.setImageResource(R.drawable.medium_selected);
        }  else if (gameLevel == 2) {
            level3Button.setImageResource(R.drawable.hard_selected);
        } else if (gameLevel == 3) {
            level4Button.setImageResource(R.drawable.advenced_selected);
        }



        // Builds a fresh bundle from the current fields at click time, so every toggle made before
        // closing is included.
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intentActivityResult = new Intent();
                Bundle conData = new Bundle();
                conData.putInt("NameKey1", 5);
                conData.putBoolean("isSoundOn", soundOn);
                conData.putBoolean("isVibrateOn", vibrateOn);
                conData.putBoolean("isAutoCardTakingOn", autoDepositOn);
                conData.putBoolean("isAutoArrangeOn", autoArrangeOn);
                conData.putInt("gameLength", gameLength);
                conData.putInt("gameLevel", gameLevel);
                conData.putBoolean("isRatedPrevious", getPreferences(Context.MODE_PRIVATE).getBoolean("isRated", false));
                intentActivityResult.putExtras(conData);
                setResult(2, intentActivityResult);
                finishWithResult();
                finish();

            }
        });

        Display display = getWindowManager().getDefaultDisplay();
        screenSize = new Point();
        display.getSize(screenSize);
        density = getResources().getDisplayMetrics().density;

        settingMiddle = findViewById(R.id.settingMiddle);
        // Starts the panel below its place, half the screen height plus 330 dp. On a
        // 1920-pixel-tall screen at density 3.0 that is 960 + 990 = 1950 pixels, and the panel
        // then animates to 0 over 300 ms.
        settingMiddle.setTranslationY(screenSize.y / 2 + ((density) * 330));
        settingMiddle.animate().translationY(0).setDuration(animDuration);

    }

    /**
     * Panel holding the rate prompt; both rate handlers hide it.
     */
    RelativeLayout rateView;

    /**
     * Flips soundOn and shows the matching image; the new value is reported only when the screen
     * closes.
     */
    public void soundBtnClicked(View v) {

        if (soundOn) {
            soundButton.setImageResource(R.drawable.off);
            soundOn = false;
        } else {
            soundButton.setImageResource(R.drawable.on);
            soundOn = true;
        }


    }

    /**
     * Same toggle as sound, for the vibration flag the caller reads back as isVibrateOn.
     */
    public void vibrateBtnClicked(View v) {

        if (vibrateOn) {
            vibrateButton.setImageResource(R.drawable.off);
            vibrateOn = false;
        } else {
            vibrateButton.setImageResource(R.drawable.on);
            vibrateOn = true;
        }
    }


    /**
     * Hides the prompt, saves isRated with a synchronous commit before leaving for the store, then
     * opens the store app's page for this package.
     */
    public void rateBtnClicked(View v) {
        rateView.setVisibility(View.INVISIBLE);
        rateView.setAlpha(0.0f);
        SharedPreferences data = getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = data.edit();
        edit.putBoolean("isRated", true);
        edit.commit();
        Uri uri = Uri.parse("market://details?id=" + getBaseContext().getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // NO_HISTORY keeps the store screen off the back stack, and NEW_DOCUMENT with
        // MULTIPLE_TASK opens it as a separate task.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + getBaseContext().getPackageName())));
        }
    }

    /**
     * Fades the prompt over 200 ms and marks it invisible 10 ms after the fade ends. isRated is
     * not written, so the stored flag stays as it was.
     */
    public void rateLaterBtnClicked(View v) {
        rateView.animate().alpha(0).setDuration(200);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                rateView.setVisibility(View.INVISIBLE);
            }
        }, 210);

    }
}
