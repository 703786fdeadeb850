// Stand-in for Meituan Robust in ByteDance's form (not served): called members only.
package com.meituan.robust;

public class PatchProxy {
    /** The patch's result for the method, or null when no patch answers it. */
    public static PatchProxyResult proxy(Object[] args, Object current, ChangeQuickRedirect redirect, boolean isStatic, String methodId) {
        if (redirect == null || !redirect.isSupport(methodId, args)) {
            return null;
        }
        PatchProxyResult result = new PatchProxyResult();
        result.result = redirect.accessDispatch(methodId, args);
        return result;
    }
}
