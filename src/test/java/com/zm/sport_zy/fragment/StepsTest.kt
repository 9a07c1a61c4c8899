/*
 * Drives the run screen under Robolectric with a shadow step counter: step sends a counter reading
 * to the registered listeners, and store writes the weekly records straight into preferences as a
 * JSON array of date and sum_step objects. The tests cover today's count with its distance and
 * calories, pruning of the records on start and on a new day, the day grid and the weekly chart
 * page.
 */
package com.zm.sport_zy.fragment

import android.content.Context.SENSOR_SERVICE
import android.graphics.Color
import android.hardware.Sensor
import android.hardware.SensorManager
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.hm.mrjb.MainActivity
import com.hm.mrjb.R
import configs.getSp
import java.time.DayOfWeek
import java.time.LocalDate
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor

@RunWith(RobolectricTestRunner::class)
class StepsTest {
    private val sensor = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER)
    private val sp = getSp(RuntimeEnvironment.getApplication())
    private val today = LocalDate.now()
    private val monday = today.with(DayOfWeek.MONDAY)
    private lateinit var activity: MainActivity

    private fun start() {
        val controller = Robolectric.buildActivity(MainActivity::class.java)
        activity = controller.get()
        // Added before setup so that any step-counter lookup made while the activity starts finds
        // it.
        shadowOf(activity.getSystemService(SENSOR_SERVICE) as SensorManager).addSensor(sensor)
        controller.setup()
    }

    private fun step(counter: Int) = shadowOf(activity.getSystemService(SENSOR_SERVICE) as SensorManager)
        .sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, floatArrayOf(counter.toFloat())).build())

    private fun store(vararg steps: Pair<LocalDate, Int>) = sp.edit().putString(ZyRunFragment.SUM_STEP_KEY,
        JSONArray(steps.map { JSONObject().put("date", it.first.toString()).put("sum_step", it.second) }).toString()).commit()

    private fun records() = JSONArray(sp.getString(ZyRunFragment.SUM_STEP_KEY, ""))

    private fun top() = activity.supportFragmentManager.findFragmentById(android.R.id.content)

    private fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()

    @Test
    fun stepEventsShowAndStoreTodaysSteps() {
        start()
        assertEquals("0", text(R.id.tv_step))
        step(1000)
        step(1500)
        // From 1000, the day's first reading and so the baseline, to 1500: 500 steps, 500 × 0.7 m
        // = 0.35 km and 500 × 0.04 = 20.0 kcal.
        assertEquals(listOf("500", "0.35", "20.0"), listOf(text(R.id.tv_step), text(R.id.tv_distance), text(R.id.tv_kll)))
        step(100) // the counter restarted with a reboot
        // 100 is below the baseline 1000, so the 500 already counted stay: 100 + 500 = 600.
        assertEquals("600", text(R.id.tv_step))
        assertEquals(1, records().length())
        assertEquals(today.toString(), records().getJSONObject(0).getString("date"))
        assertEquals(600, records().getJSONObject(0).getInt("sum_step"))
    }

    @Test
    fun startKeepsThisWeekAndClearsAnOlderWeek() {
        store(monday to 10, today to 20)
        start()
        assertEquals(2, records().length())
        store(monday.minusDays(1) to 10, today to 20)
        start()
        // A record from the Sunday before this week's Monday makes start clear the whole list,
        // leaving an empty string.
        assertEquals("", sp.getString(ZyRunFragment.SUM_STEP_KEY, null))
    }

    @Test
    fun keepsSevenDaysAndDropsTheOldestOnlyForANewDay() {
        start()
        // Stored after start, so the start-up week check never sees these days; with today already
        // among the seven, the reading drops none.
        store(*(6 downTo 0).map { today.minusDays(it.toLong()) to 1 }.toTypedArray())
        step(5)
        assertEquals(7, records().length())
        assertEquals(today.minusDays(6).toString(), records().getJSONObject(0).getString("date"))
        store(*(7 downTo 1).map { today.minusDays(it.toLong()) to 1 }.toTypedArray())
        // Today is missing now, so adding it drops the oldest, today − 7, keeping seven with today
        // last.
        step(6)
        assertEquals(7, records().length())
        assertEquals(today.minusDays(6).toString(), records().getJSONObject(0).getString("date"))
        assertEquals(today.toString(), records().getJSONObject(6).getString("date"))
    }

    @Test
    fun gridLightsOneCellPerStoredDay() {
        start()
        store(monday to 10, today to 20)
        step(5)
        assertEquals("2", text(R.id.tv_day))
        val grid = activity.findViewById<ViewGroup>(R.id.view_gl)
        val lit = (0..8).map { ((grid.getChildAt(it) as LinearLayout).getChildAt(1) as TextView).currentTextColor != Color.parseColor("#757575") }
        val weekday = today.dayOfWeek.value
        // Two stored days light the first two of the nine cells; the last two follow the weekday,
        // so on a Wednesday (3) neither is lit and on a Saturday (6) only the eighth.
        assertEquals(listOf(true, true) + List(5) { false } + listOf(weekday >= 5, weekday >= 7), lit)
    }

    @Test
    fun nextOpensTheWeeklyChartAndBackReturns() {
        start()
        step(10)
        step(30)
        // This replaces the record the two readings wrote: the sum 6100 = 6000 + 100 comes from
        // the records, while today's 20 is 30 − 10 from the readings.
        store(monday to 6000, monday.plusDays(6) to 100)
        activity.findViewById<View>(R.id.iv_next).performClick()
        shadowOf(activity.mainLooper).idle()
        assertTrue(top() is ZyCountFragment)
        val bars = activity.findViewById<ViewGroup>(R.id.ll_pb)
        val progress = (0..6).map { ((bars.getChildAt(it) as LinearLayout).getChildAt(0) as ProgressBar).progress }
        assertEquals(listOf(2, 50, 0, 0, 0, 0, 0), progress)
        assertEquals("6100", text(R.id.tv_sum_step))
        assertEquals("20", text(R.id.tv_today_step))
        activity.findViewById<View>(R.id.iv_back).performClick()
        shadowOf(activity.mainLooper).idle()
        assertTrue(top() is ZyRunFragment)
    }
}
