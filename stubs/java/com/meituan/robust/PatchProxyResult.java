// Stand-in for the Robust hotfix runtime's result holder (not served).
package com.meituan.robust;

public class PatchProxyResult {
    public Object result;

    public PatchProxyResult(Object result) {
        this.result = result;
    }
}
