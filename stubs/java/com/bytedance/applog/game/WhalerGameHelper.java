// Stand-in for ByteDance's AppLog SDK (not served): called members only.
package com.bytedance.applog.game;

public class WhalerGameHelper {
    public enum Result {
        UNCOMPLETED("uncompleted"), SUCCESS("success"), FAIL("fail");

        public final String gameResult;

        Result(String gameResult) {
            this.gameResult = gameResult;
        }
    }
}
