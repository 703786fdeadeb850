/*
 * Shows a modal payment screen that reads the order from the launching Intent, lists the available
 * channels and starts a payment with the selected one when the pay button is pressed. During
 * creation it may query whether an agreement for TYPE_ALI is signed. A signed agreement, together
 * with its limit, changes the button label and the loading dialog. Scan channels are handed to
 * PayScanFragment on the back stack, and other channels go through requestPayAsync and return in
 * thirdCallback. Both paths record a PayResult through setPaySuccess, and onDestroy broadcasts it
 * to this app's package, or a failure if nothing was recorded.
 */
package com.galnotra.sdk.domestic.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galnotra.sdk.base.NotifyLifeCycle;
import com.galnotra.sdk.base.listener.SingleClickListener;
import com.galnotra.sdk.base.ui.Alert;
import com.galnotra.sdk.base.ui.Loading;
import com.galnotra.sdk.base.ui.ModalActivity;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.common.constant.PayType;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.common.widget.ALiPayLoading;
import com.galnotra.sdk.common.widget.CommonToast;
import com.galnotra.sdk.core.async.CallResult;
import com.galnotra.sdk.core.async.ResultCallback;
import com.galnotra.sdk.domestic.adapter.PayAdapter;
import com.galnotra.sdk.domestic.strategy.pay.BaseDomesticPayStrategy;
import com.galnotra.sdk.domestic.utils.ConversionUtils;
import com.galnotra.sdk.domestic.utils.TppErrMsgUtils;
import com.galnotra.sdk.lilith_payment_domestic.R;
import com.galnotra.sdk.payment.PaymentPluginManager;
import com.galnotra.sdk.payment.tpp.TppPayResult;
import com.galnotra.sdk.payment.tpp.TppPaymentAgreementResult;
import com.galnotra.sdk.payment.tpp.TppPaymentAgreementSignStatus;
import com.galnotra.sdk.payment.tpp.TppPaymentRequest;
import com.galnotra.sdk.payment.tpp.TppServiceFactory;

import kotlin.Unit;

@NotifyLifeCycle
public class PayActivity extends ModalActivity implements View.OnClickListener {
    private static final String TAG = "PayActivity";

    private PayAdapter adapter;
    private ConstraintLayout root;
    private View mPayContentView;
    private TextView btnMore;
    private Button btnPay;
    /**
     * Channel for the next payment. It starts as TYPE_ALI and changes only through the adapter's
     * selection callback in initViews.
     */
    private PayType mPayType = PayType.TYPE_ALI;
    private String mCurrency;
    /**
     * Amount in the minor unit of mCurrency. Display code divides it by 100, so 600 is shown as
     * 6.0 before formatting.
     */
    private int mPayValue;
    private String mPayName;
    private String mPayDesc;
    private String mPayExt;
    private String notifyArea;
    private String mPayGoodsId;
    /**
     * Set only when the agreement query reports SIGNED. It never goes back to false during the
     * activity's life.
     */
    private boolean isAgreementSign = false;
    /**
     * Agreement limit, in the same unit as mPayValue. It starts at 20000 and is replaced by the
     * signed agreement's amount. Every non-scan request carries it through setMaxAgreementPrice.
     */
    private long maxAgreementAmount = 20000L;

    /**
     * Evaluated once, when the activity is constructed. getALiPayStatus queries the agreement only
     * if both this flag and aliModuleValid are true.
     */
    private final boolean aliSignContractPayValid =
            PaymentPluginManager.Companion.getInstance().isPayValid(PayType.TYPE_ALI_SIGN_CONTRACT);
    private final boolean aliModuleValid =
            PaymentPluginManager.Companion.getInstance().isModuleValid(PayType.TYPE_ALI);

    /**
     * Handles the outcome of requestPayAsync. It first dismisses any loading dialog and re-enables
     * the pay button. On success it records the reported type and price and closes the activity,
     * so onDestroy broadcasts success. Four error codes show a non-cancelable alert whose confirm
     * button closes the activity. ERR_APP_NOT_INSTALLED and -40 are only logged, and every other
     * code, -2 included, shows a centered toast. An exception here closes the activity, which
     * reports failure unless success was already recorded.
     */
    ResultCallback<TppPayResult, Unit> thirdCallback = result -> {
        try {
            dismissLoading();
            btnPay.setEnabled(true);
            if (result instanceof CallResult.Success) {
                CallResult.Success<TppPayResult> success = (CallResult.Success<TppPayResult>) result;
                setPaySuccess(success.getData().getType(), success.getData().getPrice());
                finish();
            } else if (result instanceof CallResult.Error) {
                int errCode = ((CallResult.Error) result).getErrCode();
                String errorMessage = TppErrMsgUtils.INSTANCE.getTppErrMsg(errCode);
                if (50000001 == errCode
                        || 50000002 == errCode
                        || 50000003 == errCode
                        || 50000007 == errCode) {
                    Alert.Builder builder = new Alert.Builder(PayActivity.this);
                    builder.setMessage(errorMessage)
                            .setCancelable(false)
                            .setConfirmButton((dialog, which) -> finish())
                            .show();
                } else if (errCode == -2) {
                    CommonToast.makeCommonText(this, errorMessage, Toast.LENGTH_SHORT).showAtCenter();
                } else if (errCode == BaseDomesticPayStrategy.ERR_APP_NOT_INSTALLED) {
                    LLog.d(TAG, "third pay channel not install!!!");
                } else if (errCode == -40) {
                    LLog.d(TAG, "user cancel!!!");
                } else {
                    CommonToast.makeCommonText(this, errorMessage, Toast.LENGTH_SHORT).showAtCenter();
                }
            }
        } catch (Exception e) {
            LLog.w(TAG, "thirdCallback exception " + e.getMessage());
            finish();
        }
    };

    /**
     * Ordinary loading dialog, used for the agreement query and for payments outside the agreement
     * case.
     */
    private Loading mLoadingDialog;

    /**
     * Loading dialog shown only while an agreement payment on TYPE_ALI is in progress.
     */
    private ALiPayLoading mPayLoading;
    /**
     * Stays null until setPaySuccess or setPayFail runs. onDestroy treats null as a failure.
     */
    private PayResult mPayResult = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // finish() only schedules the close. The rest of onCreate still runs, and the later
        // onDestroy broadcasts a failure.
        if (TppServiceFactory.getInstance().getAvailablePayTypes().isEmpty()) {
            LLog.w(TAG, "no available pay.");
            finish();
        }
        setContentView(R.layout.lilith_sdk_domestic_activity_pay);

        // The order matters: initData loads the amount and currency that updatePayButton reads.
        // initViews must assign root and btnPay before getALiPayStatus hides root, and before its
        // callback relabels btnPay.
        initData();
        initViews();
        getALiPayStatus();
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Pops the top back-stack entry, if there is one, before the listener below is added, so
        // this pop does not trigger it.
        fragmentManager.popBackStackImmediate();
        // The channel list is hidden while a scan fragment is on the back stack. When the stack
        // empties, the list returns and the pay button that onClick disabled is enabled again.
        fragmentManager.addOnBackStackChangedListener(
                () -> {
                    int backStackEntryCount = fragmentManager.getBackStackEntryCount();
                    if (backStackEntryCount > 0) {
                        mPayContentView.setVisibility(View.GONE);
                    } else {
                        mPayContentView.setVisibility(View.VISIBLE);
                        btnPay.setEnabled(true);
                    }
                }
        );
    }

    private void initViews() {
        root = findViewById(R.id.pay_root);
        mPayContentView = findViewById(R.id.ll_domestic_pay);
        btnMore = findViewById(R.id.tv_domestic_pay_show_more_channel);
        btnPay = findViewById(R.id.btn_domestic_pay_pay);
        btnMore.setOnClickListener(new SingleClickListener(this));
        btnPay.setOnClickListener(new SingleClickListener(this));
        btnMore.setFocusable(true);
        // 可用渠道不超过2个时隐藏"显示更多"
        if (TppServiceFactory.getInstance().getAvailablePayTypes().size() <= 2) {
            btnMore.setVisibility(View.GONE);
        }

        RecyclerView recyclerView = findViewById(R.id.rv_pay_channel);
        Context context = recyclerView.getContext();

        // Selecting a channel stores it and relabels the pay button to match.
        adapter = new PayAdapter(context, payType -> {
            LLog.d(TAG, "initViews: payType = " + payType);
            mPayType = payType;
            updatePayButton();
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        View close = findViewById(R.id.close);
        close.setFocusable(true);
        close.setOnClickListener(view -> finish());
    }

    private void updatePayButton() {
        // The contract label is used only for TYPE_ALI with a signed agreement and an amount
        // within the limit. For example, with a limit of 20000, a value of 20000 gets the contract
        // label and 20001 gets the normal pay label. The amount is passed as value / 100.0, so
        // 1234 becomes 12.34.
        String payStatus = getString(mPayType == PayType.TYPE_ALI
                && isAgreementSign
                && mPayValue <= maxAgreementAmount
                ? R.string.lilith_sdk_domestic_pay_contract : R.string.lilith_sdk_domestic_pay_pay);
        String value
                = getString(R.string.lilith_sdk_domestic_pay_value, ConversionUtils.getCurrencySymbol(mCurrency), mPayValue * 1.0 / 100);
        btnPay.setText(payStatus + " " + value);
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            // CNY is used only when the extra is absent. pay_value defaults to 0 when it is
            // missing.
            mCurrency = intent.hasExtra("pay_currency") ? intent.getStringExtra("pay_currency") : "CNY";
            mPayValue = intent.getIntExtra("pay_value", 0);
            mPayName = intent.getStringExtra("pay_name");
            mPayDesc = intent.getStringExtra("pay_desc");
            mPayExt = intent.getStringExtra("context");
            notifyArea = intent.getStringExtra("notify_area");
            mPayGoodsId = intent.getStringExtra("goods_id");
        } else {
            finish();
        }
    }

    private void getALiPayStatus() {
        // Both plugin checks must pass. Otherwise the agreement stays unsigned and the normal
        // label is kept.
        if (!(aliSignContractPayValid && aliModuleValid)) {
            return;
        }
        try {
            // The whole layout is hidden behind the loading dialog until the query answers, so
            // nothing can be paid before the agreement state is known.
            showLoading(false);
            root.setVisibility(View.GONE);
            TppServiceFactory.getInstance().queryAgreementPaySignStatusAsync(
                    result -> {
                        dismissLoading();
                        root.setVisibility(View.VISIBLE);
                        if (result instanceof CallResult.Success) {
                            TppPaymentAgreementResult qryPaymentAgreement =
                                    ((CallResult.Success<TppPaymentAgreementResult>) result).getData();
                            if (qryPaymentAgreement.getStatus() == TppPaymentAgreementSignStatus.SIGNED) {
                                isAgreementSign = true;
                                // The agreement's amount replaces the 20000 default and from then
                                // on bounds both the label and the loading choice.
                                maxAgreementAmount = qryPaymentAgreement.getAmount();
                                updatePayButton();
                            }
                        }
                        return;
                    });
        } catch (Exception e) {
            // If starting the query throws, the screen is restored at once and the agreement state
            // stays unsigned.
            dismissLoading();
            root.setVisibility(View.VISIBLE);
            LLog.w(TAG, "getALiPayStatus exception " + e.getMessage());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-enables the pay button each time the activity returns to the foreground, so a button
        // disabled by onClick is not left stuck.
        if (btnPay != null) {
            btnPay.setEnabled(true);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == btnPay) {
            // Disabled to block repeated requests. thirdCallback, the back-stack listener and
            // onResume enable it again.
            btnPay.setEnabled(false);
            TppPaymentRequest request
                    = new TppPaymentRequest(mPayType, mPayValue, mCurrency, mPayName, mPayDesc, mPayExt, notifyArea, mPayGoodsId, null);
            // Scan channels pass the order to PayScanFragment in a Bundle that uses the same keys
            // as the launching Intent.
            if (mPayType == PayType.TYPE_ALI_SCAN || mPayType == PayType.TYPE_WECHAT_SCAN) {
                Bundle bundle = new Bundle();
                bundle.putInt("pay_type", mPayType.getPayType());
                bundle.putInt("pay_value", mPayValue);
                bundle.putString("pay_name", mPayName);
                bundle.putString("pay_desc", mPayDesc);
                bundle.putString("context", mPayExt);
                bundle.putString("notify_area", notifyArea);
                bundle.putString("goods_id", mPayGoodsId);

                PayScanFragment fragment = new PayScanFragment();
                fragment.setArguments(bundle);
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.fragment_container, fragment)
                        .addToBackStack(null)
                        .commitAllowingStateLoss();
            } else {
                // Chooses the agreement loading dialog under the same three conditions as the
                // contract label.
                showLoading(isAgreementSign
                        && mPayType == PayType.TYPE_ALI
                        && mPayValue <= maxAgreementAmount);
                try {
                    request.setMaxAgreementPrice(maxAgreementAmount);
                    TppServiceFactory.getInstance().requestPayAsync(this, request, thirdCallback);
                } catch (Exception e) {
                    LLog.w(TAG, "requestPayAsync exception " + e.getMessage());
                }
            }
        } else if (v == btnMore) {
            // Loads every channel into the list. The button is then hidden because nothing more
            // remains to show.
            adapter.loadAll();
            btnMore.setVisibility(View.GONE);
        }
    }

    private void showLoading(boolean isAli) {
        // Dismisses both kinds of dialog first, so at most one is on screen at a time.
        dismissLoading();
        if (isAli) {
            mPayLoading = new ALiPayLoading(this);
            mPayLoading.show();
        } else {
            mLoadingDialog = new Loading(this);
            mLoadingDialog.show();
        }
    }

    private void dismissLoading() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        if (mPayLoading != null && mPayLoading.isShowing()) {
            mPayLoading.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A configuration change destroys and recreates the activity, so no result is broadcast in
        // that case. Only a real close reports one.
        if (isChangingConfigurations()) {
            return;
        }
        PayResult payResult = mPayResult;
        if (payResult == null) {
            // When nothing was recorded, onDestroy reports failure with the requested amount and
            // TYPE_NONE.
            payResult = new PayResult(false, "", mPayValue, PayType.TYPE_NONE);
        }

        notifyPayResult(this, payResult);
    }

    /**
     * thirdCallback calls this with the price the payment reports. PayScanFragment calls it with
     * its own order amount.
     */
    public void setPaySuccess(PayType payType, int price) {
        mPayResult = new PayResult(true, "", price, payType);
    }

    public void setPayFail() {
        // Records an explicit failure, with the same values onDestroy uses when nothing was
        // recorded.
        mPayResult = new PayResult(false, "", mPayValue, PayType.TYPE_NONE);
    }

    /**
     * Broadcasts the result only to this app's package, on the action that Constants gives for
     * this context. The extras carry type 5 and the four PayResult fields.
     */
    private static void notifyPayResult(Context context, PayResult result) {
        String requiredAction = Constants.BroadcastConstants.getRequiredAction(context);
        Intent intent = new Intent(requiredAction);
        intent.setPackage(context.getPackageName());
        intent.putExtra("type", 5);
        intent.putExtra("success", result.getSuccess());
        intent.putExtra("price", result.getPrice());
        intent.putExtra("item_id", result.getItemId());
        intent.putExtra("pay_type", result.getPayType());
        context.sendBroadcast(intent);
    }

}
