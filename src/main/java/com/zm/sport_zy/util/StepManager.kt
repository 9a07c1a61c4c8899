/*
 * Keeps today's step total in the configs preferences and passes it to one listener. init asks for
 * the activity-recognition permission when it is missing and subscribes this object to the step
 * counter, if the device has one; each reading then recomputes the total, stores date, baseline
 * and total in one edit, and calls the listener. Kue.kue must be set before any reading or
 * getStepCount call.
 */
package com.zm.sport_zy.util

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.edit
import com.mediamain.android.fh.g
import com.zm.common.Kue
import configs.getSp

/**
 * Today's steps from the step counter, which counts since boot: the counter less a baseline
 * that is kept with today's date.
 */
object StepManager : SensorEventListener {
    private const val DATE_KEY = "step_date"
    private const val BASE_KEY = "step_base"
    private const val STEPS_KEY = "step_today"

    private var listener: ((Int) -> Unit)? = null

    fun init(activity: Activity) {
        val permission = Manifest.permission.ACTIVITY_RECOGNITION
        if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, arrayOf(permission), 0)
        }
        val sensorManager = activity.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER)?.let {
            sensorManager.registerListener(this, it, SensorManager.SENSOR_DELAY_NORMAL)
        }
    }

    fun getStepCount(): Int {
        val sp = getSp(Kue.kue)
        // A total stored on an earlier day reads as 0 until today's first reading.
        return if (sp.getString(DATE_KEY, "") == g.b.d()) sp.getInt(STEPS_KEY, 0) else 0
    }

    fun setOnStepCountListener(listener: (Int) -> Unit) {
        this.listener = listener
    }

    override fun onSensorChanged(event: SensorEvent) {
        val counter = event.values[0].toInt()
        val sp = getSp(Kue.kue)
        val today = g.b.d()
        var base = sp.getInt(BASE_KEY, counter)
        // Example: a day's first reading of 1000 sets the baseline to 1000, so the total is 0;
        // 1500 then gives 500; after a reboot 100 is below the baseline, so it becomes -500 and
        // the total 600.
        if (sp.getString(DATE_KEY, "") != today) {
            base = counter
        } else if (counter < base) {
            // The counter restarted with a reboot: the steps already counted today are kept
            base = -sp.getInt(STEPS_KEY, 0)
        }
        val steps = counter - base
        sp.edit {
            putString(DATE_KEY, today)
            putInt(BASE_KEY, base)
            putInt(STEPS_KEY, steps)
        }
        listener?.invoke(steps)
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}
}
