package jaldalix.common.host;

import android.app.Activity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Runs the host's module checkers at init; the first failing result stops the init. */
public class ModuleCheck {
    public static final CheckResult PASS = new CheckResult(0, "");
    private static final List<Checker> CHECKERS = new CopyOnWriteArrayList<>();

    public interface Checker {
        CheckResult checkComponents(Activity activity);
    }

    public static class CheckResult {
        private final int code;
        private final String message;

        public CheckResult(int code, String message) {
            this.code = code;
            this.message = message;
        }

        public int getCode() { return code; }
        public String getMessage() { return message; }
    }

    public static void addChecker(Checker checker) {
        CHECKERS.add(checker);
    }

    public static CheckResult check(Activity activity) {
        for (Checker checker : CHECKERS) {
            CheckResult result = checker.checkComponents(activity);
            if (result != PASS) {
                return result;
            }
        }
        return PASS;
    }
}
