package com.galnotra.sdk.base.ui;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/**
 * A spinner shown while the SDK waits for an answer; it cannot be cancelled by the user.
 */
public class Loading extends Dialog {

    public Loading(Context context) {
        super(context);
        setContentView(new ProgressBar(context));
        setCancelable(false);
    }
}
