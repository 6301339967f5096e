// Stand-in for the host's popup arbiter: says whether a popup may show now and tracks the ones shown; implemented by the host.
package com.bytedance.ug.sdk.lucky.service.popup

interface IPopUpService {
    fun checkState(): PopUpState?

    /** The handle to report the popup's show and dismiss through, or null when refused. */
    fun registerDialog(popUpId: String): IPopUpDialogProxy?
}
