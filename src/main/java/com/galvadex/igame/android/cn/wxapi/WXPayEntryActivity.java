/*
 * Adds nothing of its own; all behaviour is inherited from BaseWXPayEntryActivity.
 */
package com.galvadex.igame.android.cn.wxapi;

import com.galnotra.sdk.base.strategy.pay.wechat.BaseWXPayEntryActivity;

public class WXPayEntryActivity extends BaseWXPayEntryActivity {
}
