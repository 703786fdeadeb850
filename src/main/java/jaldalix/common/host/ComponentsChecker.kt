/*
 * Checks that the SDK components packaged into the app match the osdk_type and union_mode settings
 * read from ICoreDataService, and warns the developer about any mismatch. checkComponents uses
 * osdk_type to choose the required components, the forbidden components and the expected
 * union_mode. It passes these to buildResult, which joins the verdicts of findMissingComponents,
 * findExtraComponents and checkUnionMode into one text. A failure goes through showMessage, which
 * moves to the main thread if needed before showWarningDialog opens a dialog, and is returned as a
 * CheckResult with code -5. Every method first hands its arguments to PatchProxy.proxy with the
 * shared changeQuickRedirect and skips its own body when that returns non-null.
 */
package jaldalix.common.host

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Looper
import com.bytedance.ttgame.tob.common.host.base.api.core.ICoreDataService
import com.bytedance.ttgame.tob.common.host.framework.alog.ALogger
import com.bytedance.ttgame.tob.common.host.framework.network.AppExecutors
import com.bytedance.ttgame.tob.common.host.framework.util.AppInfoUtil
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.meituan.robust.PatchProxyResult

/**
 * 组件依赖冲突检测，开发者引入多余组件或者缺失组件的时候，进行提示
 * 需要依赖config.json的osdk_type 和 union_mode
 *
 */
class ComponentsChecker : ModuleCheck.Checker {

    /**
     * Returns ModuleCheck.PASS early when the config asks to skip the check, when AppInfoUtil
     * reports a local test, or when no components are listed. Otherwise the osdk_type branch
     * decides, and an osdk_type not listed below always fails.
     */
    override fun checkComponents(activity: Activity): ModuleCheck.CheckResult {
        // A non-null proxy result replaces the whole check, and the cast expects it to hold a
        // CheckResult.
        val patchResult: PatchProxyResult? = PatchProxy.proxy(arrayOf(activity), this, changeQuickRedirect, false, "e5e0cbbf282f6d4a2efb46694aa6e74b")
        if (patchResult != null) {
            return patchResult.result as ModuleCheck.CheckResult
        }
        val service = ServiceManager.getService(ICoreDataService::class.java)
        if (service.config.skipModuleCheck) {
            return ModuleCheck.PASS
        }
        if (AppInfoUtil.isLocalTest(service.appContext)) {
            return ModuleCheck.PASS
        }
        // components 以 "_" 分隔，忽略空白项
        val components = service.components?.split("_")?.toList()?.filter { !it.isBlank() } ?: emptyList()
        if (components.isEmpty()) {
            return ModuleCheck.PASS
        }
        val osdkType = service.osdkType
        val needComponents = mutableListOf<String>()
        val noNeedComponents = mutableListOf<String>()
        // Each branch's constant (1, 100 or 2) goes into buildResult as the expected union_mode.
        val actualUnionMode = service.config.unionMode
        // Matching is exact and case-sensitive, so any other spelling or case of a type falls to
        // the else branch.
        return when (osdkType) {
            "Android_GameId", "Android_Merge" -> {
                needComponents.add(UNION_COMPONENT)
                noNeedComponents.add(CPS_COMPONENT)
                noNeedComponents.add(DATALINK_COMPONENT)
                val message = "接入抖音渠道分账能力(osdk_type 配置为 $osdkType)时"
                buildResult(components, needComponents, noNeedComponents, 1, actualUnionMode, message, activity)
            }

            "Android_Else" -> {
                noNeedComponents.add(UNION_COMPONENT)
                noNeedComponents.add(CPS_COMPONENT)
                noNeedComponents.add(DATALINK_COMPONENT)
                val message = "仅接入抖音游戏SDK进阶能力(osdk_type ${if (service.config.osdkType.isNullOrBlank()) "不配置"
                else "配置为 $osdkType"})时"
                buildResult(components, needComponents, noNeedComponents, 100, actualUnionMode, message, activity)
            }

            "Omnichannel_DataLink", "Omnichannel_ActivityLink" -> {
                needComponents.add(DATALINK_COMPONENT)
                noNeedComponents.add(UNION_COMPONENT)
                noNeedComponents.add(CPS_COMPONENT)
                val message = "接入全官服用户促活能力(osdk_type 配置为 $osdkType)时"
                buildResult(components, needComponents, noNeedComponents, 100, actualUnionMode, message, activity)
            }

            "Android_Official" -> {
                needComponents.add(CPS_COMPONENT)
                noNeedComponents.add(UNION_COMPONENT)
                noNeedComponents.add(DATALINK_COMPONENT)
                val message = "接入抖音渠道分账能力(osdk_type 配置为 $osdkType)时"
                buildResult(components, needComponents, noNeedComponents, 2, actualUnionMode, message, activity)
            }

            else -> {
                // Only the first component found chooses the hint, checked in the order union,
                // cps, datalink, so ["cps", "datalink"] shows the cps text. This branch never
                // checks union_mode.
                val message = when {
                    components.contains(UNION_COMPONENT) -> {
                        "config.json 配置文件中 osdk_type 字段配置错误，请确认 osdk_type 值。当前接入的组件中包含了 union 组件，osdk_type 需要配置为 Android_Merge 或者 Android_GameId"
                    }

                    components.contains(CPS_COMPONENT) -> {
                        "config.json 配置文件中 osdk_type 字段配置错误，请确认 osdk_type 值。当前接入的组件中包含了 cps 组件，osdk_type 需要配置为 Android_Official"
                    }

                    components.contains(DATALINK_COMPONENT) -> {
                        "config.json 配置文件中 osdk_type 字段配置错误，请确认 osdk_type 值。当前接入的组件中包含了 datalink 组件，osdk_type 需要配置为 Omnichannel_DataLink 或者 Omnichannel_ActivityLink"
                    }

                    else -> {
                        "config.json 配置文件中 osdk_type 字段配置错误，请确认 osdk_type 值。当前仅包含进阶能力组件，osdk_type 不需要进行配置或者配置为 Android_Else"
                    }
                }
                showMessage(activity, message)
                // Uses the same failure code, -5, as buildResult's failure path.
                ModuleCheck.CheckResult(-5, message)
            }
        }
    }

    /**
     * 用于对不同组件的情况检查结果进行拼接
     * @param components 当前接入的组件列表
     * @param needComponents 需要的组件列表
     * @param noNeedComponents 不需要的组件列表
     * @param expectedUnionMode 需要配置的union_mode
     * @param message 对于osdk_type的说明
     */
    private fun buildResult(
        components: List<String>,
        needComponents: MutableList<String>,
        noNeedComponents: MutableList<String>,
        expectedUnionMode: Int,
        actualUnionMode: Int,
        message: String,
        activity: Activity
    ): ModuleCheck.CheckResult {
        val patchResult: PatchProxyResult? = PatchProxy.proxy(arrayOf(components, needComponents, noNeedComponents, expectedUnionMode, actualUnionMode, message, activity), this, changeQuickRedirect, false, "a2c9ffdbfa7d63fe09872b50209d283d")
        if (patchResult != null) {
            return patchResult.result as ModuleCheck.CheckResult
        }
        // The text starts with the osdk_type description. Each check appends a suffix that begins
        // with a comma only when it fails, so a passing check adds nothing.
        val buffer = StringBuilder(message)
        val tipsList = mutableListOf<Pair<Boolean, String>>()
        tipsList.add(findMissingComponents(components, needComponents))
        tipsList.add(findExtraComponents(components, noNeedComponents))
        tipsList.add(checkUnionMode(expectedUnionMode, actualUnionMode))
        var result = true
        // All three checks run and are appended in the order missing, extra, union_mode even after
        // one fails, so the dialog lists every problem at once. result stays true only if all
        // three passed.
        for (tips in tipsList) {
            result = result && tips.first
            buffer.append(tips.second)
        }
        if (result) {
            return ModuleCheck.PASS
        }
        val messageResult = buffer.toString()
        showMessage(activity, messageResult)
        return ModuleCheck.CheckResult(-5, messageResult)
    }

    /**
     * 缺失某些组件的拼接
     */
    @Suppress("UNCHECKED_CAST")
    private fun findMissingComponents(components: List<String>, needComponents: List<String>): Pair<Boolean, String> {
        val patchResult: PatchProxyResult? = PatchProxy.proxy(arrayOf(components, needComponents), this, changeQuickRedirect, false, "c2d52988226553d78c5850ca2db400cd")
        if (patchResult != null) {
            return patchResult.result as Pair<Boolean, String>
        }
        // Keeps the order of needComponents and tests exact string membership. The missing names
        // are joined with 、 in the hint.
        val missingComponents = mutableListOf<String>()
        for (need in needComponents) {
            if (!components.contains(need)) {
                missingComponents.add(need)
            }
        }
        if (missingComponents.isEmpty()) {
            return true to ""
        } else {
            return false to ", 需要添加对 ${missingComponents.joinToString("、")} 组件的依赖"
        }
    }

    /**
     * 额外引入某些组件的拼接
     */
    @Suppress("UNCHECKED_CAST")
    private fun findExtraComponents(components: List<String>, noNeedComponents: List<String>): Pair<Boolean, String> {
        val patchResult: PatchProxyResult? = PatchProxy.proxy(arrayOf(components, noNeedComponents), this, changeQuickRedirect, false, "64a6c68b62dd7c09a617dee4fb44ade0")
        if (patchResult != null) {
            return patchResult.result as Pair<Boolean, String>
        }
        // Collects each forbidden name that appears in components, in noNeedComponents order, so a
        // name repeated inside components is still reported once.
        val extraComponents = mutableListOf<String>()
        for (noNeed in noNeedComponents) {
            if (components.contains(noNeed)) {
                extraComponents.add(noNeed)
            }
        }
        if (extraComponents.isEmpty()) {
            return true to ""
        } else {
            return false to ", 需要移除对 ${extraComponents.joinToString("、")} 组件的依赖"
        }
    }

    /**
     * union_model 检查拼接
     * @param expectedUnionMode 预期需要的union_mode，为100时表示不需要配置 union_mode
     * @param actualUnionMode 实际配置的union_mode，可以为任意值，检测的时候只要预期和实际一样就可以
     */
    @Suppress("UNCHECKED_CAST")
    private fun checkUnionMode(expectedUnionMode: Int, actualUnionMode: Int): Pair<Boolean, String> {
        val patchResult: PatchProxyResult? = PatchProxy.proxy(arrayOf(expectedUnionMode, actualUnionMode), this, changeQuickRedirect, false, "9d11194bbec4cfb218eea4e4f57552ce")
        if (patchResult != null) {
            return patchResult.result as Pair<Boolean, String>
        }
        // Any actual value is accepted as long as it equals the expected one. When 100 is
        // expected, any other value gets the hint to remove union_mode. Otherwise the hint names
        // the expected number, e.g. expected 2 and actual 1 gives "需要配置为 2".
        if (actualUnionMode == expectedUnionMode) {
            return true to ""
        } else {
            return if (expectedUnionMode != 100) {
                false to ", config.json 配置文件中 union_mode 字段需要配置为 $expectedUnionMode"
            } else {
                false to ", config.json 配置文件中 union_mode 字段需要移除"
            }
        }
    }

    private fun showMessage(activity: Activity, message: String) {
        if (PatchProxy.proxy(arrayOf(activity, message), this, changeQuickRedirect, false, "d645fd87a713fe6715726fd555d1371c") != null) {
            return
        }
        // AlertDialog is built on the UI thread, so a call from another thread is posted to the
        // main-thread executor and returns before the dialog appears.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            AppExecutors.getInstance().mainThread().execute({ ComponentsChecker.showWarningOnMainThread(this, activity, message) })
        } else {
            showWarningDialog(activity, message)
        }
    }

    private fun showWarningDialog(activity: Activity, message: String) {
        if (PatchProxy.proxy(arrayOf(activity, message), this, changeQuickRedirect, false, "1d763644f4b8035ec706b23e453d5eae") != null) {
            return
        }
        // Any exception while building or showing the dialog is logged through ALogger and not
        // rethrown, so the caller still gets its check result.
        try {
            // Because setCancelable is false, back press and outside touches do not close the
            // dialog; only the positive button does, through dismissDialog.
            AlertDialog.Builder(activity)
                .setTitle("组件依赖错误")
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("我知道啦") { dialog, id ->
                    ComponentsChecker.dismissDialog(dialog, id)
                }
                .show()
        } catch (exception: Exception) {
            ALogger.w(TAG, "[osdk_init]ComponentsChecker.showWarningDialog show dialog error!!", exception)
        }
    }

    companion object {
        private const val TAG = "ComponentsChecker"

        private const val UNION_COMPONENT = "union"

        private const val CPS_COMPONENT = "cps"

        private const val DATALINK_COMPONENT = "datalink"

        /**
         * Static and shared by every instance. Each method passes it to PatchProxy.proxy before
         * doing its own work.
         */
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null

        /**
         * Static entry that showMessage posts to the main thread. It forwards to the given
         * checker's showWarningDialog.
         */
        @JvmStatic
        private fun showWarningOnMainThread(
            checker: ComponentsChecker,
            activity: Activity,
            message: String
        ) {
            if (PatchProxy.proxy(arrayOf(checker, activity, message), null, changeQuickRedirect, true, "b3486db7a5832d2f2bf99788e4e4e406") != null) {
                return
            }
            checker.showWarningDialog(activity, message)
        }

        @JvmStatic
        private fun dismissDialog(dialog: DialogInterface?, id: Int) {
            if (PatchProxy.proxy(arrayOf(dialog, id), null, changeQuickRedirect, true, "cbb29212f990b9a3699918dedd9c8b06") != null) {
                return
            }
            // The listener's dialog parameter is nullable, and cancel is skipped when it is null.
            dialog?.cancel()
        }

    }
}
