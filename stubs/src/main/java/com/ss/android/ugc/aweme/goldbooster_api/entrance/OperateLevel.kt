// Stand-in for the host's bottom-tab entrance API: the priority and name an operator works on the tab entrance with.
package com.ss.android.ugc.aweme.goldbooster_api.entrance

class OperateLevel private constructor(val level: Int, val name: String) {
    companion object {
        fun createOperateLevel(level: Int, name: String): OperateLevel = OperateLevel(level, name)
    }
}
