/*
 * Formats the current moment with a pattern in the default locale; d gives the date as yyyy-MM-dd.
 */
package com.mediamain.android.fh

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Today's date as text. */
class g {
    companion object b {
        fun e(pattern: String): String = SimpleDateFormat(pattern, Locale.getDefault()).format(Date())

        fun d(): String = e("yyyy-MM-dd")
    }
}
