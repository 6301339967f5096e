// Stand-in for the host's popup arbiter: whether a popup may show now.
package com.bytedance.ug.sdk.lucky.service.popup

sealed class PopUpState {
    object Safe : PopUpState()
    object Optional : PopUpState()
    object Unsafe : PopUpState()
    object Blocking : PopUpState()
}
