/*
 * Null-tolerant equality: two nulls are equal, and a null never equals a non-null value.
 */
package com.bytedance.ttgame.tob.common.host.framework.util;

public final class Objects {
    private Objects() {
    }

    public static boolean equals(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
