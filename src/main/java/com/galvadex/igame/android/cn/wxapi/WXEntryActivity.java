/*
 * Adds nothing of its own; all behaviour is inherited from BaseWXEntryActivity.
 */
package com.galvadex.igame.android.cn.wxapi;

import com.galnotra.sdk.base.strategy.login.wechat.BaseWXEntryActivity;

public class WXEntryActivity extends BaseWXEntryActivity {
}
