/*
 * Wraps the platform AlertDialog.Builder so each dialog starts with an OK button. setConfirmButton
 * swaps that button's listener, and show builds and displays the dialog in one call.
 */
package com.galnotra.sdk.base.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * The SDK's message dialog with one confirm button.
 */
public class Alert {

    public static class Builder {
        private final AlertDialog.Builder mBuilder;

        public Builder(Context context) {
            mBuilder = new AlertDialog.Builder(context);
            // A null listener means that pressing OK only dismisses the dialog.
            mBuilder.setPositiveButton(android.R.string.ok, null);
        }

        public Builder setMessage(String message) {
            mBuilder.setMessage(message);
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            mBuilder.setCancelable(cancelable);
            return this;
        }

        public Builder setConfirmButton(DialogInterface.OnClickListener listener) {
            mBuilder.setPositiveButton(android.R.string.ok, listener);
            return this;
        }

        public AlertDialog show() {
            return mBuilder.show();
        }
    }
}
