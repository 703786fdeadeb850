/*
 * Shows a QR code for a scan-to-pay order and watches it until the order is paid or the code
 * expires. When the view is created, it reads the order from its arguments, sets the channel's
 * icon and title, and requests an order whose QR content is drawn as a bitmap. Once a code is
 * shown, mTimer polls the order status every 1000 and schedules a fresh code after
 * scanCodeDisable. A paid status records success on the hosting PayActivity and closes it shortly
 * afterwards. The close button pops this fragment back to the channel list.
 */
package com.galnotra.sdk.domestic.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.galnotra.sdk.base.listener.SingleClickListener;
import com.galnotra.sdk.base.manager.ThreadManager;
import com.galnotra.sdk.base.ui.Alert;
import com.galnotra.sdk.common.constant.PayType;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.common.util.QRCodeUtil;
import com.galnotra.sdk.common.widget.CommonToast;
import com.galnotra.sdk.core.async.CallResult;
import com.galnotra.sdk.domestic.utils.ConversionUtils;
import com.galnotra.sdk.domestic.utils.TppErrMsgUtils;
import com.galnotra.sdk.lilith_payment_domestic.R;
import com.galnotra.sdk.payment.tpp.TppPaymentRequest;
import com.galnotra.sdk.payment.tpp.TppScanToPayOrder;
import com.galnotra.sdk.payment.tpp.TppServiceFactory;

public class PayScanFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "PayScanActivity";

    /**
     * Held as the channel's int code and turned back into a PayType with parseValue for each
     * request.
     */
    private int mPayType = PayType.TYPE_ALI.getPayType();
    private String mCurrency;
    private int mPayValue;
    private String mPayName;
    private String mPayDesc;
    private String mPayExt;
    private String notifyArea;
    private String mPayGoodsId;

    private ImageView mIvPayQRCode;
    private ImageView mIvPayQRCodeLoading;
    private ImageView mIvLeftClose;
    private ImageView mIvPayIcon;
    private TextView mTvPayTitle;
    private View mPaySuccess;

    /**
     * Order number of the code on screen. It is empty while a code is being requested or when no
     * code exists, and refreshOrderStatus then skips the query.
     */
    private String mSerial = "";
    /**
     * 二维码过期验证，根据服务端返回的超时时间判断是否需要重新请求二维码
     */
    private long scanCodeDisable = 20 * 60 * 1000;

    /**
     * Used by both the status poll and the expiry task. paySuccess and onDestroy both stop it.
     */
    private final Timer mTimer = new Timer();

    public PayScanFragment() {
        super(R.layout.lilith_sdk_domestic_widget_scan_dialog);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // These are the keys PayActivity puts in the Bundle. A missing pay_currency falls back
            // to CNY.
            mPayType = arguments.getInt("pay_type", PayType.TYPE_ALI.getPayType());
            if (arguments.containsKey("pay_currency")) {
                mCurrency = arguments.getString("pay_currency");
            } else {
                mCurrency = "CNY";
            }
            mPayValue = arguments.getInt("pay_value", 0);
            mPayName = arguments.getString("pay_name");
            mPayDesc = arguments.getString("pay_desc");
            mPayExt = arguments.getString("context");
            notifyArea = arguments.getString("notify_area");
            mPayGoodsId = arguments.getString("goods_id");
        }

        TextView tvPayText = view.findViewById(R.id.tv_domestic_pay_text);
        mIvPayIcon = view.findViewById(R.id.iv_domestic_pay_icon);
        mTvPayTitle = view.findViewById(R.id.tv_domestic_pay_title_text);
        mIvPayQRCode = view.findViewById(R.id.iv_domestic_qrcode);
        mIvPayQRCodeLoading = view.findViewById(R.id.iv_domestic_qrcode_loading);
        mIvLeftClose = view.findViewById(R.id.btn_left);
        mPaySuccess = view.findViewById(R.id.ll_domestic_pay_success);

        mIvPayQRCode.setOnClickListener(new SingleClickListener(this));
        mIvLeftClose.setOnClickListener(new SingleClickListener(this));
        mIvPayQRCode.setFocusable(true);
        mIvLeftClose.setFocusable(true);

        // Amount label divides the minor-unit value by 100, so 999 gives 9.99.
        tvPayText.setText(getString(R.string.lilith_sdk_domestic_pay_value, ConversionUtils.getCurrencySymbol(mCurrency), mPayValue * 1.0 / 100));

        // The views looked up above must exist before requestQrCode toggles them.
        initView(mPayType);
        requestQrCode(PayType.parseValue(mPayType));
    }

    private void paySuccess() {
        // Stops the timer before showing the success view, so no further poll or expiry refresh is
        // started from it.
        mTimer.stop();
        mIvPayQRCode.setVisibility(View.GONE);
        mPaySuccess.setVisibility(View.VISIBLE);

        FragmentActivity activity = this.getActivity();
        // Outside a PayActivity, the success view is shown but no result is recorded.
        if (!(activity instanceof PayActivity)) {
            return;
        }
        PayActivity payActivity = (PayActivity) activity;
        // TYPE_WECHAT_SCAN is reported as TYPE_WECHAT, and any other code as TYPE_ALI. The price
        // reported is the requested amount.
        PayType type = (mPayType == PayType.TYPE_WECHAT_SCAN.getPayType()) ? PayType.TYPE_WECHAT : PayType.TYPE_ALI;
        payActivity.setPaySuccess(type, mPayValue);
        // The 500 ms delay keeps the success view visible before the activity closes. The
        // activity's onDestroy then broadcasts the recorded success.
        ThreadManager.getUIHandler().postDelayed(payActivity::finish, 500);
    }

    private void initView(int payType) {
        // Any code other than TYPE_WECHAT_SCAN gets the TYPE_ALI icon and scan title.
        if (payType == PayType.TYPE_WECHAT_SCAN.getPayType()) {
            mIvPayIcon.setImageDrawable(getResources().getDrawable(R.drawable.lilith_sdk_domestic_payactivity_wechat));
            mTvPayTitle.setText(R.string.lilith_sdk_domestic_pay_wechat_scan);
        } else {
            mIvPayIcon.setImageDrawable(getResources().getDrawable(R.drawable.lilith_sdk_domestic_payactivity_alipay));
            mTvPayTitle.setText(R.string.lilith_sdk_domestic_pay_ali_scan);
        }
    }

    private void requestQrCode(PayType payType) {
        Activity ctx = getActivity();
        // Without an attached activity, no order is requested and the views are left unchanged.
        if (ctx == null) {
            return;
        }
        // Clearing the serial first keeps a running poll from querying the previous order while
        // the new one is pending.
        mSerial = "";
        mIvPayQRCode.setVisibility(View.INVISIBLE);
        mIvPayQRCodeLoading.setVisibility(View.VISIBLE);
        Animation circle_anim = AnimationUtils.loadAnimation(mIvPayQRCodeLoading.getContext(), R.anim.lilith_sdk_domestic_circle_rotate);
        LinearInterpolator interpolator = new LinearInterpolator();  //设置匀速旋转
        circle_anim.setInterpolator(interpolator);
        mIvPayQRCodeLoading.startAnimation(circle_anim);
        TppPaymentRequest request =
                new TppPaymentRequest(payType, mPayValue, mCurrency, mPayName, mPayDesc, mPayExt, notifyArea, mPayGoodsId, null);
        // Whatever the outcome, the callback shows the code view again and stops the spinner.
        TppServiceFactory.getInstance()
                .requestScanToPayOrderAsync(
                        ctx,
                        request,
                        result -> {
                            mIvPayQRCode.setVisibility(View.VISIBLE);
                            mIvPayQRCodeLoading.setVisibility(View.INVISIBLE);
                            mIvPayQRCodeLoading.clearAnimation();
                            if (result instanceof CallResult.Success) {
                                try {
                                    TppScanToPayOrder order = ((CallResult.Success<TppScanToPayOrder>) result).getData();
                                    String qrCodeContent = order.getQrCode();
                                    mSerial = order.getOrderNo();
                                    final long ttl = order.getTtl();
                                    // Only a positive ttl overrides. Zero or a negative value
                                    // keeps the previous delay.
                                    if (ttl > 0) {
                                        scanCodeDisable = ttl;
                                    }
                                    Bitmap qrCodeBitmap = QRCodeUtil.createQRCodeBitmap(qrCodeContent, 200, 200);
                                    // A shown code is disabled, so taps on it do nothing. Only the
                                    // failure paths enable it again as a retry button.
                                    mIvPayQRCode.setEnabled(false);
                                    mIvPayQRCode.setImageBitmap(qrCodeBitmap);
                                    // Both timer tasks start only after a code is on screen. An
                                    // expiry refresh comes back through this path.
                                    monitorScanCodeDisableThread();
                                    refreshOrderStatusThread();
                                } catch (Exception e) {
                                    // If building or showing the code throws, the placeholder
                                    // image becomes a tappable retry.
                                    mIvPayQRCode.setEnabled(true);
                                    mIvPayQRCode.setImageResource(R.drawable.lilith_sdk_domestic_scan_code);
                                    LLog.re(TAG, "preCheckObserver=", e);
                                }
                            } else if (result instanceof CallResult.Error) {
                                mIvPayQRCode.setEnabled(true);
                                mIvPayQRCode.setImageResource(R.drawable.lilith_sdk_domestic_scan_code);
                                final int errCode = ((CallResult.Error) result).getErrCode();
                                String errorMessage = TppErrMsgUtils.INSTANCE.getTppErrMsg(errCode);
                                // There are no log-only codes here, unlike PayActivity. Any code
                                // outside the four alert codes shows a centered toast, and the
                                // alert's confirm button closes the hosting activity.
                                if (50000001 == errCode
                                        || 50000002 == errCode
                                        || 50000003 == errCode
                                        || 50000007 == errCode) {
                                    Alert.Builder builder = new Alert.Builder(ctx);
                                    builder.setMessage(errorMessage)
                                            .setCancelable(false)
                                            .setConfirmButton((dialog, which) -> ctx.finish())
                                            .show();
                                } else if (errCode == -2) {
                                    CommonToast.makeCommonText(ctx, errorMessage, Toast.LENGTH_SHORT).showAtCenter();
                                } else {
                                    CommonToast.makeCommonText(ctx, errorMessage, Toast.LENGTH_SHORT).showAtCenter();
                                }
                                LLog.re(TAG, "failed, errCode=" + errCode);
                            }
                        });
    }

    /**
     * Runs on each poll tick and does nothing until an order number is known.
     */
    private void refreshOrderStatus() {
        if (TextUtils.isEmpty(mSerial)) {
            return;
        }
        TppServiceFactory.getInstance()
                .queryOrderStatusAsync(
                        mSerial,
                        result -> {
                            try {
                                if (result instanceof CallResult.Success) {
                                    // The success data is unboxed to int. A non-integer result
                                    // throws here, and the catch below only prints it.
                                    int orderStatus = (int) ((CallResult.Success) result).getData();
                                    // 订单状态为 1 或 2 时视为支付成功
                                    if (orderStatus == 1 || orderStatus == 2) {
                                        paySuccess();
                                    }
                                } else if (result instanceof CallResult.Error) {
                                    int errCode = ((CallResult.Error) result).getErrCode();
                                    LLog.re(TAG, "errCode==" + errCode);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        });
    }

    @Override
    public void onClick(View v) {
        if (v == mIvLeftClose) {
            // Returns to the channel list. PayActivity's back-stack listener then shows the list
            // and re-enables the pay button, and this fragment's onDestroy stops the timer.
            getParentFragmentManager().popBackStack();
        } else if (v == mIvPayQRCode) {
            // Clicks reach here only when the code view is enabled, which happens after a failed
            // request, so a new order is requested.
            PayType payType = PayType.parseValue(mPayType);
            requestQrCode(payType);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LLog.d(TAG, "onDestroy");
        // Stops the timer so no poll or expiry refresh runs after the fragment is gone.
        mTimer.stop();
    }

    /**
     * 轮询订单状态
     */
    private void refreshOrderStatusThread() {
        // Hands refreshOrderStatus to mTimer.repeat with an interval of 1000.
        mTimer.repeat(1000, this::refreshOrderStatus);
    }

    /**
     * 监控二维码是否过期
     */
    private void monitorScanCodeDisableThread() {
        // After scanCodeDisable has passed, a new order and code are requested for the same
        // channel, and the new order replaces mSerial.
        mTimer.post(scanCodeDisable, () -> requestQrCode(PayType.parseValue(mPayType)));
    }
}
