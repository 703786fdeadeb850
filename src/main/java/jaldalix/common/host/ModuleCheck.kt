package jaldalix.common.host

import android.app.Activity

/**
 * Checks at init that the integrated components fit the settings.
 */
class ModuleCheck {
    interface Checker {
        fun checkComponents(activity: Activity): CheckResult
    }

    class CheckResult(val code: Int, val message: String)

    companion object {
        @JvmField
        val PASS = CheckResult(0, "")

        private val checkers: List<Checker> = listOf(ComponentsChecker())

        /** The first failing checker's result, or PASS. */
        @JvmStatic
        fun check(activity: Activity): CheckResult {
            for (checker in checkers) {
                val result = checker.checkComponents(activity)
                if (result.code != PASS.code) {
                    return result
                }
            }
            return PASS
        }
    }
}
