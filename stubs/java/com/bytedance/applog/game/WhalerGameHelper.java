// Stand-in for ByteDance AppLog's game-event helper (not served): the play results it names.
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
