package com.bytedance.ug.sdk.luckydog.base.utils

import java.io.File

/**
 * File checks for SDK resources.
 */
object FileUtils {

    /**
     * False for a null or empty path.
     */
    fun isFileExists(path: String?): Boolean {
        if (path.isNullOrEmpty()) {
            return false
        }
        // exists() is also true for a directory, not only for a file.
        return File(path).exists()
    }
}
