package com.solravik.igame;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The launcher: opens the game activity with the launch intent's extras and closes.
 */
public class SplashActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, IGameActivity.class);
        if (getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        startActivity(intent);
        finish();
    }
}
