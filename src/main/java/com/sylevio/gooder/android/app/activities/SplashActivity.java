/*
 * Shows the splash layout for SPLASH_DURATION milliseconds, then opens MainActivity and finishes
 * itself. The delay runs through a Handler created on the main thread, and onDestroy clears that
 * Handler's queue.
 */
package com.sylevio.gooder.android.app.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import com.sylevio.gooder.android.app.R;

public class SplashActivity extends AppCompatActivity {

    /**
     * Delay in milliseconds before startMainActivity runs, here two seconds.
     */
    private static final long SPLASH_DURATION = 2000;

    /**
     * Created with the constructing thread's looper, which for an activity is the main thread.
     */
    private final Handler handler = new Handler();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_splash);
        startHideSplashHandler();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // left during the splash: the main screen is not launched afterwards
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }


    private void startMainActivity() {
        Intent mainIntent = new Intent(this, MainActivity.class);
        startActivity(mainIntent);
        // finish() keeps the splash screen out of the back stack.
        finish();
    }


    private void startHideSplashHandler() {
        Runnable runnable = new Runnable() {
            public void run() {
                startMainActivity();
            }
        };
        handler.postDelayed(runnable, SPLASH_DURATION);
    }
}
