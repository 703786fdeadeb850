package com.galnotra.sdk.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galnotra.sdk.lilith_payment_domestic.R;

/**
 * The loading view of a pay by the signed Alipay agreement, which needs no step in Alipay.
 */
public class ALiPayLoading extends Dialog {

    public ALiPayLoading(Context context) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setText(R.string.lilith_sdk_domestic_pay_ali_agreement_paying);
        layout.addView(text);
        setContentView(layout);
        setCancelable(false);
    }
}
