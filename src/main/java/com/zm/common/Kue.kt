package com.zm.common

import android.content.Context

object Kue {
    /** The application context, set at start. */
    lateinit var kue: Context
}
