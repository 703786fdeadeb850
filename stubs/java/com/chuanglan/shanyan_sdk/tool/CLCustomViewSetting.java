// Stand-in for the carrier one-key login SDK (not served): a view the app adds to the auth page.
package com.chuanglan.shanyan_sdk.tool;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class CLCustomViewSetting {
    View view;
    /** Tapping the view closes the auth page. */
    boolean finish;
    /** true: the view goes in the title bar; false: in the page body. */
    boolean type;
    /** Width and height in dp, or a ViewGroup.LayoutParams constant; margins in px. */
    int width = -2;
    int height = -2;
    int left, top, right, bottom;
    final List<Integer> rules = new ArrayList<>();

    public void setView(View view) {
        this.view = view;
    }

    public void setFinish(boolean finish) {
        this.finish = finish;
    }

    public void setType(boolean type) {
        this.type = type;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setMargins(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public void addHorizontalRule(int rule) {
        rules.add(rule);
    }

    public void addVerticalRule(int rule) {
        rules.add(rule);
    }
}
