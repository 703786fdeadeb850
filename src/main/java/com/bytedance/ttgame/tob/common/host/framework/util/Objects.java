package com.bytedance.ttgame.tob.common.host.framework.util;

public class Objects {
    public static boolean equals(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
