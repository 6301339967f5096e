// Stand-in for the host's campaign service: one red-rain session (times in ms; block > 0 means already received).
package com.bytedance.ug.sdk.luckycat.service.flower.model

class RedRainInfo(
    val id: String,
    val block: Int,
    val startTime: Long,
    val endTime: Long,
    val forcePop: Boolean
) {
    override fun toString(): String =
        "RedRainInfo(id=$id, block=$block, startTime=$startTime, endTime=$endTime, forcePop=$forcePop)"
}
