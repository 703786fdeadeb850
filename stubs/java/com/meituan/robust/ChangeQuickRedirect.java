// Stand-in for Meituan Robust in ByteDance's form (not served): called members only.
package com.meituan.robust;

/** What a patch installs on a patched class: it answers the class's patched methods. */
public interface ChangeQuickRedirect {
    boolean isSupport(String methodId, Object[] args);

    Object accessDispatch(String methodId, Object[] args);
}
