/*
 * Writes info and debug lines to Android's log, with a tag fixed once or given per call.
 */
package com.zm.common.util

import android.util.Log

object LogUtils {
    class Tagged(private val tag: String) {
        fun i(msg: String) = Log.i(tag, msg)
        fun d(msg: String) = Log.d(tag, msg)
    }

    fun tag(tag: String) = Tagged(tag)

    fun debug(tag: String, msg: String) = Log.d(tag, msg)
}
