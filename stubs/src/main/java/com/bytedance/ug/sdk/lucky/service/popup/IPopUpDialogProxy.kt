// Stand-in for the host's popup arbiter: one registered popup, through which its show and dismiss are reported.
package com.bytedance.ug.sdk.lucky.service.popup

interface IPopUpDialogProxy {
    val isShowing: Boolean

    fun onShow()

    fun onDismiss()
}
