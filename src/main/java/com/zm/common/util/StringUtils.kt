/*
 * True when the string is null or has no characters.
 */
package com.zm.common.util

object StringUtils {
    fun isEmpty(s: String?): Boolean = s.isNullOrEmpty()
}
