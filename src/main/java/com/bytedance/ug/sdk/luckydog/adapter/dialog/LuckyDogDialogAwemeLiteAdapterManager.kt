/*
 * Decides whether a LuckyDog dialog may appear from the host popup service's current state and, if
 * so, shows it while reporting its show and dismiss events back to that service. showDialog checks
 * the state once per call. Safe goes straight to tryShowDialog, and Optional does too unless the
 * task tab is selected. Every other state, including a missing service, returns false.
 * tryShowDialog registers the popUpId with the service to get a proxy, stops if that proxy is
 * already showing, and forwards the request's callbacks to it.
 */
package com.bytedance.ug.sdk.luckydog.adapter.dialog

import com.bytedance.ug.sdk.lucky.service.popup.IPopUpService
import com.bytedance.ug.sdk.lucky.service.popup.PopUpState
import com.bytedance.ug.sdk.luckydog.api.callback.IDialogCallback
import com.bytedance.ug.sdk.luckydog.api.window.IDialogRequest
import com.bytedance.ug.sdk.luckydog.base.manager.LuckyDogSDKConfigManager
import com.bytedance.ug.sdk.luckydog.base.utils.LuckyDogLogger
import com.ss.android.ugc.aweme.framework.services.ServiceManager

object LuckyDogDialogAwemeLiteAdapterManager {

    private const val TAG = "LuckyDogDialogAdapterManager"

    /**
     * Looked up once when the object is first used and shared by every call; if it is null,
     * checkState yields null and showDialog falls to the else branch.
     */
    private val popUpService: IPopUpService? = ServiceManager.get().getService(IPopUpService::class.java)

    /**
     * 显示弹窗
     *
     * @param popUpId 弹窗ID
     * @param dialogRequest 弹窗请求
     *
     * @return 是否成功触发显示
     * */
    fun showDialog(popUpId: String?, dialogRequest: IDialogRequest?): Boolean {
        LuckyDogLogger.i(TAG, "showDialog, popUpId = $popUpId, dialogRequest = $dialogRequest")
        if (popUpId != null && dialogRequest != null) {
            // The state is null when no popup service was found.
            when (val state = popUpService?.checkState()) {
                is PopUpState.Safe -> {
                    LuckyDogLogger.i(TAG, "showDialog, PopUpState.Safe")
                    tryShowDialog(popUpId, dialogRequest)
                    // Returns true once tryShowDialog is called, even if it then skips because the
                    // proxy is already showing.
                    return true
                }

                is PopUpState.Optional -> {
                    LuckyDogLogger.i(TAG, "showDialog, PopUpState.Optional")
                    // In the Optional state, a selected task tab is the only case that suppresses
                    // the dialog.
                    if (LuckyDogSDKConfigManager.getInstance().isTaskTabSelected) {
                        LuckyDogLogger.i(TAG, "showDialog, taskTabSelected")
                        return false
                    } else {
                        LuckyDogLogger.i(TAG, "showDialog, other optional")
                        tryShowDialog(popUpId, dialogRequest)
                        return true
                    }
                }

                is PopUpState.Unsafe -> {
                    LuckyDogLogger.i(TAG, "showDialog, PopUpState.Unsafe")
                }

                is PopUpState.Blocking -> {
                    LuckyDogLogger.i(TAG, "showDialog, PopUpState.Blocking")
                }

                else -> {
                    LuckyDogLogger.i(TAG, "showDialog, else Condition, popUpService = $popUpService")
                }
            }
        }
        // Reached for a null argument, the Unsafe or Blocking states, or a missing service.
        return false
    }

    private fun tryShowDialog(popUpId: String?, dialogRequest: IDialogRequest?) {
        if (popUpId != null && dialogRequest != null) {
            // With no service the proxy is null, yet the dialog is still shown and the proxy calls
            // in the callbacks do nothing.
            val dialogProxy = popUpService?.registerDialog(popUpId)
            // Prevents a second show for a popUpId whose proxy already reports it is showing.
            if (dialogProxy?.isShowing == true) {
                LuckyDogLogger.i(TAG, "tryShowDialog, dialogProxy?.isShowing == true, dialogProxy = $dialogProxy")
                return
            }
            dialogRequest.show(object : IDialogCallback {

                override fun onShow() {
                    dialogProxy?.onShow()
                    LuckyDogLogger.i(TAG, "tryShowDialog, IDialogCallback onShow")
                }

                override fun onDismiss() {
                    dialogProxy?.onDismiss()
                    LuckyDogLogger.i(TAG, "tryShowDialog, IDialogCallback onDismiss")
                }

                // A dialog that never appeared is reported to the proxy as a dismissal, the same
                // as onDismiss.
                override fun onDialogNotShow() {
                    dialogProxy?.onDismiss()
                    LuckyDogLogger.i(TAG, "tryShowDialog, IDialogCallback onDialogNotShow")
                }
            })
        }
    }

}
