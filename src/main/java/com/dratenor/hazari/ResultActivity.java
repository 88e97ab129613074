/*
 * Shows the end-of-round score board: four final totals, a place label, the game length and a
 * scrolling grid of result lines, all read from the launching intent's extras. onCreate checks the
 * package name before any layout is set and fills the fields. populateViews then slides the board
 * in and, on game over, drops in a banner after a short delay with optional vibration. The back
 * key does nothing, so the only exit is the button, which slides the board up and finishes once
 * the animation is done.
 */
package com.dratenor.hazari;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.Display;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dratenor.hazarioffline.R;

import java.util.ArrayList;

public class ResultActivity extends AppCompatActivity {

    Point screenSize;
    float density;
    RelativeLayout scoreBoard;
    int place = 1;
    private int[] codeUnits = new int[]{0x63, 0x6F, 0x6D, 0x2E, 0x64, 0x72, 0x61, 0x74, 0x65, 0x6E, 0x6F, 0x72, 0x2E, 0x68, 0x61,
            0x7A, 0x61, 0x72, 0x69, 0x6F, 0x66, 0x66, 0x6C, 0x69, 0x6E, 0x65};
    int animDuration = 300;
    String leftScore, downScore, rightScore, topScore;
    boolean isGameOver=false;

    boolean vibrateOn=false;
    ArrayAdapter<String> adapter;
    GridView resultGrid;

    /**
     * Appends each code unit as a char, building the string that onCreate compares with the
     * package name.
     */
    private String joinCodeUnits() {
        String resultWord = "";
        for (int v : codeUnits)
            resultWord += Character.toString((char) v);
        return (resultWord);
    }

    void hideBoard(int duration){
        // Moves the board 320 dp above its resting position; at density 2.0 that is -640 pixels.
        scoreBoard.animate().translationY(density*(-320)).setDuration(duration);
        if(isGameOver){
            ImageView gameOver = findViewById(R.id.imgGameOver);
            gameOver.animate().translationY(density*(50)).setDuration(animDuration);
        }
    }
    void showBoard(int duration){
        scoreBoard.animate().translationY(0).setDuration(duration);
    }
    /**
     * Left empty so the back key cannot dismiss the results.
     */
    @Override
    public void onBackPressed() {


    }

    void populateViews(){
        TextView left = findViewById(R.id.leftTotal);
        left.setText(leftScore);
        TextView down = findViewById(R.id.userTotal);
        down.setText(downScore);
        TextView right = findViewById(R.id.rightTotal);
        right.setText(rightScore);
        TextView top = findViewById(R.id.topTotal);
        top.setText(topScore);
        TextView place_score = findViewById(R.id.scorePlace);
        // A place value outside 1 to 3 falls through to the fourth-place label.
        if (place == 3) {
            place_score.setText("Score - First Place");
        } else if (place == 2) {
            place_score.setText("Score - Second Place");
        } else if (place == 1) {
            place_score.setText("Score - Third Place");
        } else {
            place_score.setText("Score - Forth Place");
        }

       adapter = new ArrayAdapter<String>(this, R.layout.gridview_item, R.id.gridViewItem,resultLines);
        resultGrid.setAdapter(adapter);
        // Scrolls to the last entry so the newest result line is visible.
        resultGrid.smoothScrollToPosition(resultLines.size() - 1);
        showBoard(animDuration);
        if(isGameOver){
            // The banner waits 320 ms, which is the board's 300 ms slide plus 20, so it moves only
            // after the board is shown.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(vibrateOn) {
                        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        v.vibrate(500);
                    }
                    ImageView gameOver = findViewById(R.id.imgGameOver);
                    gameOver.animate().translationY(3).setDuration(animDuration);
                }
            }, (animDuration+20));
        }
    }
    private ArrayList<String> resultLines=new ArrayList<String>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only continue when running under the expected package name
        if(!getPackageName().equals(joinCodeUnits())){
            // Returning here leaves the activity with no layout set, so no view is looked up.
            return;
        }
        setContentView(R.layout.activity_result);
        setFinishOnTouchOutside(false);

        Display display = getWindowManager().getDefaultDisplay();
        screenSize = new Point();
        display.getSize(screenSize);
        density = getResources().getDisplayMetrics().density;
        scoreBoard = findViewById(R.id.scoreBoard);
        resultGrid = findViewById(R.id.gridView1);
        // These "00" defaults are overwritten by the getString calls below, which give null for
        // any absent key.
        leftScore = downScore = rightScore = topScore = "00";
        // The launching intent must carry extras, including a "result" list, because they are read
        // without a null check.
        resultLines = getIntent().getExtras().getStringArrayList("result");
        Bundle extras = getIntent().getExtras();
        place =extras.getInt("place", 3);
        leftScore =extras.getString("leftFinalScore");
        downScore =extras.getString("downFinalScore");
        rightScore =extras.getString("rightFinalScore");
        topScore =extras.getString("topFinalScore");
        isGameOver=extras.getBoolean("isGameOver");
        vibrateOn=extras.getBoolean("isVibrateOn");
        int gameLength=extras.getInt("gameLength",1000);
        TextView gameLengthInfo = findViewById(R.id.textGameLength);
        gameLengthInfo.setText("Game Length : "+String.valueOf(gameLength));
        populateViews();
        final ImageButton nextButton = findViewById(R.id.button);
        nextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Finishes 20 ms after the 300 ms slide-out so the board leaves the screen first.
                hideBoard(animDuration);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, (animDuration+20));
            }
        });

    }
}
