package com.mediamain.android.stat

import android.util.Log

/** Stand-in for the stats SDK's ActionTracker: there is no stats server here, so events go to the log. */
class ActionTracker {
    companion object {
        val instance = ActionTracker()
    }

    fun track(event: String, params: List<String>) {
        Log.i("ActionTracker", "$event $params")
    }
}
