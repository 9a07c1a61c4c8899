/*
 * Shows live step counts from StepManager, with distance and calories, and keeps a JSON array of
 * per-day step totals in shared preferences under SUM_STEP_KEY. On first visibility it binds its
 * views and clears the stored array if its oldest record predates this week's Monday. It then
 * registers a listener that saves every new count. A save either updates the record whose date
 * equals g.b.d() or appends a new record, and both paths redraw the day grid from the array length
 * before writing the array back. The latest count is also kept in the companion, readable without
 * an instance.
 */
package com.zm.sport_zy.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.GridLayout
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.edit
import com.hm.mrjb.R
import com.mediamain.android.fh.g
import com.zm.common.BaseFragment
import com.zm.common.Kue
import com.zm.common.util.LogUtils
import com.zm.common.util.StringUtils
import com.zm.module.walk.core.SportStepJsonUtils
import com.zm.sport_zy.util.StepManager
import configs.getSp
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

class ZyRunFragment : BaseFragment() {
    companion object {
        fun newInstance(): ZyRunFragment {
            return ZyRunFragment()
        }

        const val TAG = "ZyRunFragment"
        /**
         * Lives in the companion, so one value is shared by every instance of the fragment; only
         * the step listener below sets it from here.
         */
        private var currentStep: Long = 0
        const val SUM_STEP_KEY: String = "runnning_sum_step"

        //最大保存7天的数据
        const val MAX_SAVED_DAYS: Int = 7

        fun getCurrentStep(): Long {
            return currentStep
        }

        fun setCurrentStep(step: Long) {
            currentStep = step
        }
    }

    //下一步的按钮图标
    private var nextImage: AppCompatImageView? = null

    //步数
    private var stepText: AppCompatTextView? = null

    //完成的天数
    private var dayText: AppCompatTextView? = null

    //路程
    private var distanceText: AppCompatTextView? = null

    //卡路里
    private var kcalText: AppCompatTextView? = null

    //展示天数的布局
    private var dayGrid: GridLayout? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.hw_run_fragment, container, false)
    }

    /**
     * Maps Calendar's Sunday-first numbering to a Monday-first 1..7: DAY_OF_WEEK Sunday=1 gives
     * index 0 and maps to 7, and Monday=2 gives index 1 and maps to 1. For example, Wednesday has
     * DAY_OF_WEEK 4, so index 3 and the result is 3.
     */
    private fun getWeekdayIndex(date: Date): Int {
        val days = arrayOf(7, 1, 2, 3, 4, 5, 6)
        //1是星期日,2是星期一
        val calendar = Calendar.getInstance().apply {
            time = date
        }
        val index = calendar.get(Calendar.DAY_OF_WEEK) - 1
        return days.get(if (index >= 0) index else 0)
    }

    override fun onFragmentFirstVisible() {
        super.onFragmentFirstVisible()
        nextImage = view?.findViewById(R.id.iv_next)
        stepText = view?.findViewById(R.id.tv_step)
        dayGrid = view?.findViewById(R.id.view_gl)
        dayText = view?.findViewById(R.id.tv_day)
        distanceText = view?.findViewById(R.id.tv_distance)
        kcalText = view?.findViewById(R.id.tv_kll)
        nextImage?.setOnClickListener {
            router.push("/hw_run/zy_count_step")
        }
        // Runs before the listener is registered, so the first save of a new week starts from an
        // empty value and takes the new-array branch of saveStepCount.
        clearStaleWeek()
        StepManager.apply {
            init(requireActivity())
            val stepCount = this.getStepCount()
            stepText?.text = stepCount.toString()
            // Each callback updates the companion value and rewrites preferences before refreshing
            // the texts, so storage is written on every count change, not once per day.
            this.setOnStepCountListener {
                val count = it.toLong()
                setCurrentStep(count)
                saveStepCount(count)
                distanceText?.text = SportStepJsonUtils.getDistanceByStep(count)
                kcalText?.text = SportStepJsonUtils.getCalorieByStep(count)
                stepText?.text = it.toString()
            }
        }
    }


    /**
     * Adds one record holding sumStep and two formatted strings from g.b.e. It redraws the grid
     * from the new length and then stores the whole array, replacing what was saved before.
     */
    private fun appendRecord(jsonArray: JSONArray, sumStep: Long = 0L) {
        val record = JSONObject().apply {
            put("sum_step", sumStep)
            put("time", g.b.e("yyyy.MM.dd"))
            put("date", g.b.e("yyyy-MM-dd"))
        }
        jsonArray.put(record)
        LogUtils.debug(TAG, "当前保存的时间数据" + record)
        refreshDayViews(jsonArray)
        getSp(Kue.kue).edit {
            putString(
                ZyRunFragment.SUM_STEP_KEY,
                jsonArray.toString()
            )
        }

    }

    /**
     * 保存本地数据数据到本地
     */
    private fun saveStepCount(sumStep: Long = 0L) {
        // The try covers JSON parsing and the JSONObject cast below; on any failure the exception
        // is logged and this count is not stored.
        try {
            val stored =
                getSp(Kue.kue).getString(ZyRunFragment.SUM_STEP_KEY, "")
            LogUtils.debug(TAG, "获取到本地保存的数据" + stored)
            if (!StringUtils.isEmpty(stored)) {
                val jsonArray = JSONArray(stored)
                val size = jsonArray.length()
                val today = g.b.d()
                for (index in 0 until size) {
                    val record = jsonArray.get(index) as JSONObject
                    val date = record.getString("date")
                    // The record is changed in place, so the array keeps its length and order.
                    // Only sum_step is replaced, and time and date stay as first written.
                    if (date == today) {
                        LogUtils.debug(TAG, "获取到当天上次保存的时间数据" + record + "===当前步数" + sumStep)
                        record.put("sum_step", sumStep)
                        //替换不用把当天的删除
                        refreshDayViews(jsonArray)
                        getSp(Kue.kue).edit {
                            putString(
                                ZyRunFragment.SUM_STEP_KEY,
                                jsonArray.toString()
                            )
                        }
                        // Stops the loop so the append check below cannot also run for the same
                        // save.
                        break
                    }
                    // 走到最后了还没有当天的数据保存就插入进入
                    if (index == jsonArray.length() - 1) {
                        LogUtils.debug(TAG, "当天第一次保存数据" + record)
                        // The oldest record is dropped only when a new day is appended, so at
                        // most MAX_SAVED_DAYS records remain.
                        if (size >= ZyRunFragment.MAX_SAVED_DAYS) {
                            jsonArray.remove(0)
                        }
                        appendRecord(jsonArray, sumStep)
                    }
                }
            } else {
                // An empty string is what clearStaleWeek leaves behind, so a new week starts again
                // from a single record here.
                LogUtils.debug(TAG, "本地没有数据，新建保存")
                val jsonArray = JSONArray()
                appendRecord(jsonArray, sumStep)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            LogUtils.debug(TAG, "获取数据失败" + e)
        }
    }



    /**
     * 刷新当天的状态
     */
    private fun refreshDayViews(jsonArray: JSONArray) {
        // Grid children 0 to 6 are lit one per stored record, so a length of 4 lights children 0
        // to 3. Each child is cast to a LinearLayout whose second child is an AppCompatTextView.
        when {
            (jsonArray.length() >= 1) -> {
                dayGrid?.getChildAt(0)?.setBackgroundResource(R.drawable.tab_ground_one)
                ((dayGrid?.getChildAt(0) as LinearLayout).getChildAt(1) as AppCompatTextView).setTextColor(
                    Color.parseColor("#FF9F46")
                )
            }
        }
        when {
            (jsonArray.length() >= 2) -> {
                dayGrid?.getChildAt(1)?.setBackgroundResource(R.drawable.tab_ground_two)
                ((dayGrid?.getChildAt(1) as LinearLayout).getChildAt(1) as AppCompatTextView).setTextColor(
                    Color.parseColor("#FF4646")
                )
            }
        }
        when {
            (jsonArray.length() >= 3) -> {
                dayGrid?.getChildAt(2)?.setBackgroundResource(R.drawable.tab_ground_three)
                ((dayGrid?.getChildAt(2) as LinearLayout).getChildAt(1) as AppCompatTextView).setTextColor(
                    Color.parseColor("#6046FF")
                )
            }
        }
        when {
            (jsonArray.length() >= 4) -> {
                dayGrid?.getChildAt(3)?.setBackgroundResource(R.drawable.tab_ground_three)
                ((dayGrid?.getChildAt(3) as LinearLayout).getChildAt(1) as AppCompatTextView).setTextColor(
                    Color.parseColor("#6046FF")
                )
            }
        }
        when {
            (jsonArray.length() >= 5) -> {
                dayGrid?.getChildAt(4)?.setBackgroundResource(R.drawable.tab_ground_one)
                ((dayGrid?.getChildAt(4) as LinearLayout).getChildAt(1) as AppCompatTextView).setTextColor(
                    Color.parseColor("#FF9F46")
                )
            }
        }
        when {
            (jsonArray.length() >= 6) -> {
                dayGrid?.getChildAt(5)?.setBackgroundResource(R.drawable.tab_ground_two)
                ((dayGrid?.getChildAt(5) as LinearLayout).getChildAt(1) as AppCompatTextView).setTextColor(
                    Color.parseColor("#FF4646")
                )
            }
        }
        when {
            (jsonArray.length() >= 7) -> {
                dayGrid?.getChildAt(6)?.setBackgroundResource(R.drawable.tab_ground_two)
                ((dayGrid?.getChildAt(6) as LinearLayout).getChildAt(1) as AppCompatTextView).setTextColor(
                    Color.parseColor("#FF4646")
                )
            }
        }
        // 获取当前时间是所在周的第几天
        val weekday = getWeekdayIndex(Date(System.currentTimeMillis()))
        // Children 7 and 8 depend on the weekday and the record count, not on stored data. On
        // Friday (5) with 2 records, 5 - 2 = 3, so child 7 is lit, but 3 is below 5, so child 8 is
        // not. With 0 records on Friday both are lit.
        if (weekday >= 3 && weekday - jsonArray.length() >= 3) {
            dayGrid?.getChildAt(7)?.setBackgroundResource(R.drawable.tab_ground_one)
            ((dayGrid?.getChildAt(7) as LinearLayout).getChildAt(1) as AppCompatTextView).setTextColor(
                Color.parseColor("#FF9F46")
            )
        }
        if (weekday >= 5 && weekday - jsonArray.length() >= 5) {
            dayGrid?.getChildAt(8)?.setBackgroundResource(R.drawable.tab_ground_three)
            ((dayGrid?.getChildAt(8) as LinearLayout).getChildAt(1) as AppCompatTextView).setTextColor(
                Color.parseColor("#6046FF")
            )
        }
        // The day counter equals the number of stored records, which is at most MAX_SAVED_DAYS.
        dayText?.text = jsonArray.length().toString()
    }


    /**
     * 是否时间过期了。一周了
     */
    private fun clearStaleWeek() {
        // Only the first record's date is examined. Records are appended in order, so it is the
        // oldest one still kept.
        val stored =
            getSp(Kue.kue).getString(ZyRunFragment.SUM_STEP_KEY, "")
        if (!StringUtils.isEmpty(stored)) {
            val jsonArray = JSONArray(stored)
            if (jsonArray.length() > 0) {
                val first = jsonArray.get(0) as JSONObject
                val firstDate = first.getString("date")
                val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
                val calendar = Calendar.getInstance(Locale.CHINA)
                // Setting Monday as the week start makes the DAY_OF_WEEK assignment below move to
                // the Monday of the current week, not to a Monday in a Sunday-first week.
                calendar.firstDayOfWeek = Calendar.MONDAY
                calendar.timeInMillis = System.currentTimeMillis()
                // 本周星期一
                calendar[Calendar.DAY_OF_WEEK] = Calendar.MONDAY
                // Formatting and then reparsing drops the time of day, so both sides are midnight
                // values. A first record dated this Monday compares equal and is kept, while one
                // dated last Sunday is older and triggers the clear.
                if (simpleDateFormat.parse(simpleDateFormat.format(calendar.time)).time > simpleDateFormat.parse(firstDate).time) {
                    LogUtils.debug(TAG, "新的一周清空数据")
                    getSp(Kue.kue).edit {
                        // Writes an empty string rather than removing the key; saveStepCount
                        // treats this as having no data.
                        putString(ZyRunFragment.SUM_STEP_KEY, "")
                    }
                }
            }
        }
    }

    /**
     * Only delegates to the base class. The listener set in onFragmentFirstVisible and the view
     * fields are left as they are here.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
