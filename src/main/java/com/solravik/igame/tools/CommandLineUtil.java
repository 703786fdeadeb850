package com.solravik.igame.tools;

import android.app.Activity;
import android.os.Bundle;

/**
 * Keeps the extras the game activity was launched with, as its command line.
 */
public class CommandLineUtil {
    private static final CommandLineUtil sInstance = new CommandLineUtil();
    private Bundle mArgs = new Bundle();

    public static CommandLineUtil getInstance() {
        return sInstance;
    }

    public void initActivity(Activity activity) {
        Bundle extras = activity.getIntent().getExtras();
        mArgs = extras != null ? extras : new Bundle();
    }
}
