// Stand-in for the Robust hotfix runtime's dispatcher (not served): null unless an installed patch supports the method.
package com.meituan.robust;

public class PatchProxy {
    public static PatchProxyResult proxy(Object[] args, Object current, ChangeQuickRedirect redirect,
                                         boolean isStatic, String methodId) {
        if (redirect == null || !redirect.isSupport(methodId, args)) {
            return null;
        }
        return new PatchProxyResult(redirect.accessDispatch(methodId, args));
    }
}
