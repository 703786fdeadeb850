package com.galnotra.sdk.base;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;

import com.galnotra.sdk.base.observer.ObserverCmd;
import com.galnotra.sdk.base.observer.Observables;

/**
 * The SDK's activities: they report their results and their end through {@link Observables}
 * (see {@link ActivityLifeCycleObserver}); a page that only relays may have an empty,
 * transparent content.
 */
public class BaseActivity extends Activity {

    private boolean mTransparent;

    /**
     * Called before super.onCreate: the page then shows nothing of its own.
     */
    protected void setContentWithTransparentView(boolean transparent) {
        mTransparent = transparent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mTransparent) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            setContentView(new View(this));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Observables.getInternal().notifyCmd(ObserverCmd.ACTIVITY_RESULT, this, requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Observables.getInternal().notifyCmd(ObserverCmd.ACTIVITY_DESTROY, this);
    }
}
