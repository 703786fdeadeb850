package com.galnotra.sdk.common.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

/**
 * A toast that may be made and shown from any thread; it is shown on the main thread.
 */
public class CommonToast {

    private final Context mContext;
    private final CharSequence mText;
    private final int mDuration;

    private CommonToast(Context context, CharSequence text, int duration) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mText = text;
        mDuration = duration;
    }

    public static CommonToast makeCommonText(Context context, CharSequence text, int duration) {
        return new CommonToast(context, text, duration);
    }

    public void show() {
        show(false);
    }

    public void showAtCenter() {
        show(true);
    }

    private void show(final boolean center) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(mContext, mText, mDuration);
                if (center) {
                    toast.setGravity(Gravity.CENTER, 0, 0);
                }
                toast.show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            new Handler(Looper.getMainLooper()).post(task);
        }
    }
}
