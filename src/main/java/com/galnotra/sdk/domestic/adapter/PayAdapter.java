/*
 * Renders the available payment types as a single-choice RecyclerView list. At first it shows only
 * the first two types, and it shows all of them after loadAll. One selected index is shared by
 * three parts: the constructor picks the initial choice from the saved last pay type and the
 * config, binding draws the pressed or unpressed marker, and the click handler moves the
 * selection. The listener is told of the choice at construction and on every click.
 */
package com.galnotra.sdk.domestic.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.common.constant.PayType;
import com.galnotra.sdk.common.util.SPUtil;
import com.galnotra.sdk.lilith_payment_domestic.R;
import com.galnotra.sdk.payment.tpp.TppServiceFactory;

import java.util.List;

public class PayAdapter extends RecyclerView.Adapter<PayAdapter.PayViewHolder> {
    private final List<PayType> mList;
    private final Context mContext;
    private final OnItemClickListener listener;
    /**
     * Index, among the displayed rows, of the chosen item; binding compares it with each holder's
     * adapter position.
     */
    private int currentSelected = 0;

    /**
     * A prefix of mList, so a row's position indexes both lists alike; it starts as the first two
     * entries.
     */
    private List<PayType> displayList;

    public PayAdapter(Context context, OnItemClickListener listener) {
        mList = TppServiceFactory.getInstance().getAvailablePayTypes();
        // With one available type this yields one row; with none it is empty, and no initial
        // selection is reported.
        displayList = mList.subList(0, Math.min(2, mList.size()));
        mContext = context;
        this.listener = listener;
        try {
            if (!displayList.isEmpty()) {
                PayType payType = PayType.parseValue(SPUtil.getString("last_pay_type", String.valueOf(PayType.TYPE_NONE.getPayType())));
                // indexOf returns -1 when the saved type is not among the shown rows, and that is
                // clamped to 0. For example, available [WECHAT, ALI, VIRTUAL] with VIRTUAL saved
                // shows [WECHAT, ALI] and selects WECHAT.
                currentSelected = Math.max(displayList.indexOf(payType), 0);
                // Restoring the last used type applies only when the configured pay order list
                // contains JustUsed; otherwise the first row is chosen.
                if (!SDKConfig.INSTANCE.getConfigParams().getPayOrderList().contains("JustUsed")) {
                    currentSelected = 0;
                }
                // Tells the caller the initial choice before any row is drawn.
                listener.onItemClick(displayList.get(currentSelected));
            }
        } catch (Exception e) {
            // Any failure while reading the saved type or the config falls back to selecting the
            // first row.
            if (!displayList.isEmpty()) {
                currentSelected = 0;
                listener.onItemClick(displayList.get(currentSelected));
            }
        }
    }

    @Override
    public PayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(mContext, R.layout.lilith_sdk_domestic_activity_pay_item, null);
        return new PayViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PayViewHolder holder, int position) {
        // Reading mList works because displayList is its prefix, so positions match.
        final PayType payType = mList.get(position);
        holder.selectStatus.setImageDrawable(currentSelected == holder.getAdapterPosition() ? mContext.getResources().getDrawable(R.drawable.lilith_sdk_domestic_payactivity_press) : mContext.getResources().getDrawable(R.drawable.lilith_sdk_domestic_payactivity_unpress));
        // Both optional labels are hidden first because holders are reused; only the Ali branch
        // shows them again.
        holder.alert.setVisibility(View.GONE);
        holder.recommend.setVisibility(View.GONE);
        switch (payType) {
            case TYPE_ALI:
                holder.icon.setBackgroundResource(R.drawable.lilith_sdk_domestic_payactivity_alipay);
                holder.title.setText(R.string.lilith_sdk_domestic_pay_ali);
                if (!TextUtils.isEmpty(SDKConfig.INSTANCE.getConfigParams().getAliPromotionalText())) {
                    holder.alert.setVisibility(View.VISIBLE);
                    holder.alert.setText(SDKConfig.INSTANCE.getConfigParams().getAliPromotionalText());
                }
                holder.recommend.setVisibility(SDKConfig.INSTANCE.getConfigParams().isShowAliRecommend() ? View.VISIBLE : View.GONE);
                break;
            case TYPE_ALI_ACL:
                holder.icon.setBackgroundResource(R.drawable.lilith_sdk_domestic_payactivity_alipay_acl);
                holder.title.setText(R.string.lilith_sdk_domestic_pay_huabei);
                break;
            case TYPE_ALI_SCAN:
                holder.icon.setBackgroundResource(R.drawable.lilith_sdk_domestic_payactivity_alipay);
                holder.title.setText(R.string.lilith_sdk_domestic_pay_ali_scan);
                break;
            case TYPE_WECHAT:
                holder.icon.setBackgroundResource(R.drawable.lilith_sdk_domestic_payactivity_wechat);
                holder.title.setText(R.string.lilith_sdk_domestic_pay_wxchat);
                break;
            case TYPE_WECHAT_SCAN:
                holder.icon.setBackgroundResource(R.drawable.lilith_sdk_domestic_payactivity_wechat);
                holder.title.setText(R.string.lilith_sdk_domestic_pay_wechat_scan);
                break;
            case TYPE_VIRTUAL:
                holder.icon.setBackgroundResource(R.drawable.lilith_sdk_domestic_payactivity_virtual);
                holder.title.setText(R.string.lilith_sdk_domestic_pay_virtual);
                break;
            default:
                break;
        }
        holder.itemView.setFocusable(true);
        holder.itemView.setOnClickListener(v -> {
            // The position is read at click time, so it reflects the row's current place.
            currentSelected = holder.getAdapterPosition();
            listener.onItemClick(payType);
            // Rebinds every row so the old selection loses its pressed marker and the new one
            // gains it.
            notifyDataSetChanged();
        });

    }

    @Override
    public int getItemCount() {
        return displayList.size();
    }

    /**
     * The selected index is kept and stays valid, since the first rows are unchanged.
     */
    public void loadAll() {
        displayList = mList;
        notifyDataSetChanged();
    }


    public interface OnItemClickListener {
        void onItemClick(PayType payType);
    }

    static class PayViewHolder extends RecyclerView.ViewHolder {
        private final ImageView icon;
        private final TextView title;
        private final TextView recommend;
        private final TextView alert;
        private final ImageView selectStatus;

        public PayViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_domestic_pay_icon);
            title = itemView.findViewById(R.id.iv_domestic_pay_title);
            recommend = itemView.findViewById(R.id.tv_domestic_pay_recommend);
            alert = itemView.findViewById(R.id.tv_domestic_pay_alert);
            selectStatus = itemView.findViewById(R.id.rb_domestic_pay_status);
        }
    }
}
