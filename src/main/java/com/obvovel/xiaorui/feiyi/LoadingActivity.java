/*
 * Splash screen. It shows activity_loading and tells MainActivity the splash has been shown. Two
 * seconds later it opens MainActivity and finishes itself.
 */
package com.obvovel.xiaorui.feiyi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

public class LoadingActivity extends Activity{

    private static final int SPLASH_MILLIS = 2000;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);
        MainActivity.splashWindowShown();

        new Handler().postDelayed(new Runnable(){
            @Override
            public void run(){
                startActivity(new Intent(LoadingActivity.this, MainActivity.class));
                // Finishing keeps the splash out of the back stack.
                finish();
            }
        }, SPLASH_MILLIS);
    }
}
