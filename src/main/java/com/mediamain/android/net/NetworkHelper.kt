/*
 * Says whether the active network is connected, via the context in Kue; no active network gives
 * false.
 */
package com.mediamain.android.net

import android.content.Context
import android.net.ConnectivityManager
import com.zm.common.Kue

object NetworkHelper {
    fun isNetworkAvailable(): Boolean {
        val manager = Kue.kue.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return manager.activeNetworkInfo?.isConnected == true
    }
}
