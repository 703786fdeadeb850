// Stand-in for the Robust hotfix runtime's patch hook (not served): a patch answers the methods it supports.
package com.meituan.robust;

public interface ChangeQuickRedirect {
    boolean isSupport(String methodId, Object[] args);

    Object accessDispatch(String methodId, Object[] args);
}
