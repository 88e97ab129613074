/*
 * Opens MainActivity after leaveDelay milliseconds, posting the start to a Handler made on the
 * thread that builds the activity. prepareToLeave lets another component cancel that pending start
 * so MainActivity is not opened twice.
 */
package com.dratenor.hazari;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.dratenor.hazarioffline.R;

/**
 * Launcher screen. AppOpenAdManager shows the app open ad on it and then opens MainActivity. When
 * no ad flow takes over, Splash opens MainActivity itself after a delay.
 */
public class Splash extends AppCompatActivity {

    /**
     * Delay in milliseconds before the fallback start of MainActivity.
     */
    int leaveDelay = 5000;
    Handler handler = new Handler();
    Runnable leave = new Runnable() {
        @Override
        public void run() {
            startActivity(new Intent(Splash.this, MainActivity.class));
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        handler.postDelayed(leave, leaveDelay);
    }

    /**
     * Called when the ad flow takes over leaving; the delayed start is cancelled.
     */
    public void prepareToLeave() {
        handler.removeCallbacks(leave);
    }

    @Override
    protected void onDestroy() {
        // Cancelling on destroy keeps a splash that is already gone from launching MainActivity
        // later.
        prepareToLeave();
        super.onDestroy();
    }
}
