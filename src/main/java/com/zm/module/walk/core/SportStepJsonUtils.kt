package com.zm.module.walk.core

object SportStepJsonUtils {
    /** Kilometres, at 0.7 m a step. */
    fun getDistanceByStep(steps: Long): String = "%.2f".format(steps * 0.7 / 1000)

    /** Kilocalories, at 0.04 a step. */
    fun getCalorieByStep(steps: Long): String = "%.1f".format(steps * 0.04)
}
