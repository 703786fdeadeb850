package com.galnotra.sdk.base.ui;

import android.os.Bundle;
import android.view.Window;

import androidx.fragment.app.FragmentActivity;

/**
 * An SDK page shown over the game as a modal window: no title, and a touch outside does not close
 * it.
 */
public abstract class ModalActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setFinishOnTouchOutside(false);
    }
}
