/*
 * Shows the player's final placing, chosen from the length of the "message" extra, and closes when
 * its button is pressed.
 */
package com.dratenor.hazari;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dratenor.hazarioffline.R;

public class GameOverActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_over);

        TextView text1 = findViewById(R.id.textView1);
        TextView text2 = findViewById(R.id.textView2);
        Bundle extras = getIntent().getExtras();
        String ranks = extras.getString("message");
        // Only the string's length is used: 1 means first, 2 second, 3 third, and 4 a loss. Any
        // other length leaves the layout's default texts.
        if (ranks.length() == 1) {
            text1.setText("Congratulations !!!");
            text2.setText("You became first");
        } else if (ranks.length() == 2) {
            text1.setText("Congratulations !!");
            text2.setText("You became Second");
        } else if (ranks.length() == 3) {
            text1.setText("Congratulations !");
            text2.setText("You became Third");
        } else if (ranks.length() == 4) {
            text1.setText("Ohh !!!");
            text2.setText("You lost the game");
        }

        // Outside touches do not close the window, so the button or back press must be used.
        this.setFinishOnTouchOutside(false);

        final Button button = findViewById(R.id.button);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Code here executes on main thread after user presses button
                finish();
            }
        });
    }
}
