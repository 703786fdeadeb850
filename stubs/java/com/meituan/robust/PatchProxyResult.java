// Stand-in for Meituan Robust in ByteDance's form (not served): called members only.
package com.meituan.robust;

public class PatchProxyResult {
    public Object result;
}
