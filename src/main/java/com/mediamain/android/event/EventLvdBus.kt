package com.mediamain.android.event

import androidx.lifecycle.MutableLiveData

object EventLvdBus {
    /** Any part of the app posts here to ask for a refresh. */
    val instance = MutableLiveData<Boolean>()
}
