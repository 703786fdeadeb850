// Stand-in for the carrier one-key login SDK (not served): how the auth page is laid out (sizes in dp).
package com.chuanglan.shanyan_sdk.tool;

import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ShanYanUIConfig {
    boolean textSizeIsDp, dialog, fullScreen;
    int dialogWidth, dialogHeight;
    Drawable authBg;
    final List<CLCustomViewSetting> customViews = new ArrayList<>();
    boolean navReturnHidden, navTextBold;
    String navText = "";
    int navTextSize = 17, navTextColor = 0xFF333333;
    boolean sloganHidden;
    int sloganOffsetY = 150, sloganTextSize = 12;
    int logoWidth, logoHeight, logoOffsetY;
    Drawable logo;
    int numOffsetY = 100, numHeight = -2, numberSize = 18, numberColor = 0xFF333333;
    boolean numberBold;
    boolean privacyActivityEnabled = true, privacyState, privacyGravityLeft, checkBoxTipDisable;
    List<ConfigPrivacyBean> privacyList = new ArrayList<>();
    String[] privacyTexts = {"同意", "和", "、", "、", ""};
    int privacyOffsetX, privacyOffsetY = 200, privacyBaseColor = 0xFF666666, privacyLinkColor = 0xFF0000FF, privacyTextSize = 12;
    float lineSpacingAdd, lineSpacingMult = 1f;
    int checkBoxOffsetX, checkBoxOffsetY, checkBoxWidth = 16, checkBoxHeight = 16;
    int[] checkBoxMargin = {0, 0, 0, 0};
    Drawable checkedImg, uncheckedImg;
    int logBtnOffsetY = 250, logBtnWidth = -1, logBtnHeight = 44, logBtnTextColor = 0xFFFFFFFF, logBtnTextSize = 16;
    int logBtnColor;
    String logBtnText = "本机号码一键登录";
    boolean logBtnTextBold;
    Drawable logBtnImg;
    View loadingView;

    public static class Builder {
        private final ShanYanUIConfig c = new ShanYanUIConfig();

        public Builder setTextSizeIsdp(boolean v) { c.textSizeIsDp = v; return this; }
        public Builder setDialogTheme(boolean dialog, int width, int height, int offsetX, int offsetY, boolean bottom) {
            c.dialog = dialog;
            c.dialogWidth = width;
            c.dialogHeight = height;
            return this;
        }
        public Builder setFullScreen(boolean v) { c.fullScreen = v; return this; }
        public Builder setAuthBGImgPath(Drawable v) { c.authBg = v; return this; }
        public Builder addCustomView(CLCustomViewSetting v) { c.customViews.add(v); return this; }
        public Builder setNavReturnImgHidden(boolean v) { c.navReturnHidden = v; return this; }
        public Builder setNavText(String v) { c.navText = v; return this; }
        public Builder setNavTextSize(int v) { c.navTextSize = v; return this; }
        public Builder setNavTextBold(boolean v) { c.navTextBold = v; return this; }
        public Builder setNavTextColor(int v) { c.navTextColor = v; return this; }
        public Builder setSloganHidden(boolean v) { c.sloganHidden = v; return this; }
        public Builder setSloganOffsetY(int v) { c.sloganOffsetY = v; return this; }
        public Builder setSloganTextSize(int v) { c.sloganTextSize = v; return this; }
        public Builder setLogoWidth(int v) { c.logoWidth = v; return this; }
        public Builder setLogoHeight(int v) { c.logoHeight = v; return this; }
        public Builder setLogoOffsetY(int v) { c.logoOffsetY = v; return this; }
        public Builder setLogoImgPath(Drawable v) { c.logo = v; return this; }
        public Builder setNumFieldOffsetY(int v) { c.numOffsetY = v; return this; }
        public Builder setNumFieldHeight(int v) { c.numHeight = v; return this; }
        public Builder setNumberSize(int v) { c.numberSize = v; return this; }
        public Builder setNumberBold(boolean v) { c.numberBold = v; return this; }
        public Builder setNumberColor(int v) { c.numberColor = v; return this; }
        public Builder setPrivacyActivityEnabled(boolean v) { c.privacyActivityEnabled = v; return this; }
        public Builder setMorePrivacy(List<ConfigPrivacyBean> v) { c.privacyList = v; return this; }
        public Builder setPrivacyText(String s1, String s2, String s3, String s4, String s5) {
            c.privacyTexts = new String[]{s1, s2, s3, s4, s5};
            return this;
        }
        public Builder setPrivacyOffsetX(int v) { c.privacyOffsetX = v; return this; }
        public Builder setPrivacyOffsetY(int v) { c.privacyOffsetY = v; return this; }
        public Builder setPrivacyState(boolean v) { c.privacyState = v; return this; }
        public Builder setPrivacyOffsetGravityLeft(boolean v) { c.privacyGravityLeft = v; return this; }
        public Builder setAppPrivacyColor(int base, int link) { c.privacyBaseColor = base; c.privacyLinkColor = link; return this; }
        public Builder setPrivacyTextSize(int v) { c.privacyTextSize = v; return this; }
        public Builder setPrivacyTextLineSpacing(float add, float mult) { c.lineSpacingAdd = add; c.lineSpacingMult = mult; return this; }
        public Builder setCheckBoxTipDisable(boolean v) { c.checkBoxTipDisable = v; return this; }
        public Builder setcheckBoxOffsetXY(int x, int y) { c.checkBoxOffsetX = x; c.checkBoxOffsetY = y; return this; }
        public Builder setCheckBoxMargin(int l, int t, int r, int b) { c.checkBoxMargin = new int[]{l, t, r, b}; return this; }
        public Builder setCheckBoxWH(int w, int h) { c.checkBoxWidth = w; c.checkBoxHeight = h; return this; }
        public Builder setCheckedImgPath(Drawable v) { c.checkedImg = v; return this; }
        public Builder setUncheckedImgPath(Drawable v) { c.uncheckedImg = v; return this; }
        public Builder setLogBtnOffsetY(int v) { c.logBtnOffsetY = v; return this; }
        public Builder setLogBtnWidth(int v) { c.logBtnWidth = v; return this; }
        public Builder setLogBtnHeight(int v) { c.logBtnHeight = v; return this; }
        public Builder setLogBtnText(String v) { c.logBtnText = v; return this; }
        public Builder setLogBtnTextBold(boolean v) { c.logBtnTextBold = v; return this; }
        public Builder setLogBtnTextColor(int v) { c.logBtnTextColor = v; return this; }
        public Builder setLogBtnTextSize(int v) { c.logBtnTextSize = v; return this; }
        public Builder setLogBtnImgPath(Drawable v) { c.logBtnImg = v; return this; }
        public Builder setLogBtnBackgroundColor(int v) { c.logBtnColor = v; return this; }
        public Builder setLoadingView(View v) { c.loadingView = v; return this; }

        public ShanYanUIConfig build() {
            return c;
        }
    }
}
