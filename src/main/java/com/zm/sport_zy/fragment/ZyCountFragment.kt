/*
 * Shows a weekly step chart plus today's and total step counts, read from a JSON array stored in
 * shared preferences under ZyRunFragment.SUM_STEP_KEY. On first visibility it finds its views,
 * wires the back button and calls refreshStepProgress once. Each stored entry's date picks a
 * weekday column in ll_pb, and its sum_step sets the progress bar that is the first child of that
 * column's LinearLayout. The sum label totals every entry, while the today label takes
 * ZyRunFragment.getCurrentStep().
 */
package com.zm.sport_zy.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import com.alibaba.android.arouter.facade.annotation.Route
import com.hm.mrjb.R
import com.zm.common.BaseFragment
import com.zm.common.Kue
import com.zm.common.util.LogUtils
import com.zm.common.util.StringUtils

import configs.getSp

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

import org.json.JSONArray
import org.json.JSONObject

@Route(path = "/hw_run/zy_count_step")
class ZyCountFragment : BaseFragment() {
    companion object {
        /**
         * TAG prefixes this fragment's debug logs.
         */
        fun createInstance() = ZyCountFragment()
        const val TAG: String = "ZyRunFragment"

    }

    /**
     * These views are looked up in onFragmentFirstVisible and stay null until then.
     */
    private var backButton: AppCompatImageView? = null
    private var sumStepView: AppCompatTextView? = null
    private var todayStepView: AppCompatTextView? = null
    private var progressContainLayout: LinearLayout? = null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.hw_count_fragment, container, false)
    }

    override fun onFragmentFirstVisible() {
        super.onFragmentFirstVisible()
        backButton = view?.findViewById(com.zm.sport_zy.R.id.iv_back)
        sumStepView = view?.findViewById(R.id.tv_sum_step)
        todayStepView = view?.findViewById(R.id.tv_today_step)
        progressContainLayout = view?.findViewById(R.id.ll_pb)
        backButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                router.back()
            }
        })
        refreshStepProgress()


    }


    private fun refreshStepProgress() {
        var sumStepLocal: String? = getSp(Kue.kue).getString(ZyRunFragment.SUM_STEP_KEY, "")
        LogUtils.debug(TAG, "updateSumStepLocal" + sumStepLocal)
        var sumStep: Long = 0
        if (!StringUtils.isEmpty(sumStepLocal)) {
            // Each element must be a JSONObject with a "date" in yyyy-MM-dd form and "sum_step" as
            // a numeric string; toLong throws NumberFormatException on anything else, and parse
            // throws ParseException on a malformed date.
            var jsonArray = JSONArray(sumStepLocal)
            var jsonLength = jsonArray.length()
            var jsonProgressBar: ProgressBar? = null
            for (num in 0 until jsonLength) {
                var jsonObject = jsonArray.get(num) as JSONObject
                var stepLong = jsonObject.getString("sum_step").toLong()
                var format = SimpleDateFormat("yyyy-MM-dd")
                var date = format.parse(jsonObject.getString("date"))
                var position = weekdayIndex(date)
                // Percentage of a 12000 step goal; any steps show at least 2%
                var progress = (100 * stepLong / 12000).toInt()
                // Example: 6000 steps gives 50, 100 steps gives 0 and is raised to 2, and 15000
                // steps gives 125, above 100, since nothing here caps the value.
                if (stepLong > 0 && progress < 2) {
                    progress = 2
                }
                LogUtils.debug(TAG, "进度" + progress)


                // Sunday (7) is shown in the first column
                if (position == 7) {
                    jsonProgressBar =
                        (progressContainLayout?.getChildAt(0) as LinearLayout).getChildAt(0) as ProgressBar
                    jsonProgressBar?.progress = progress
                } else {
                    // Monday to Saturday use their own index 1..6, so the layout needs seven
                    // columns, each a LinearLayout.
                    jsonProgressBar =
                        (progressContainLayout?.getChildAt(position) as LinearLayout).getChildAt(0) as ProgressBar
                    jsonProgressBar?.progress = progress

                }

                // Every stored entry is added, not just the current week's.
                sumStep += stepLong
            }
        }
        todayStepView?.text = ZyRunFragment.getCurrentStep().toString()
        sumStepView?.text = sumStep.toString()
    }

    // Maps the calendar's day of week to 1 (Monday) .. 7 (Sunday)
    private fun weekdayIndex(date: Date): Int {
        // Indexed by DAY_OF_WEEK - 1; for a Wednesday the calendar gives 4, the index is 3 and the
        // result is 3, while Sunday gives 1, index 0 and result 7.
        val days = arrayOf(7, 1, 2, 3, 4, 5, 6)
        val calendar = Calendar.getInstance()
        calendar.time = date
        var dayIndex = calendar.get(Calendar.DAY_OF_WEEK) - 1
        if (dayIndex < 0) {
            dayIndex = 0
        }
        return days[dayIndex]
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }
}
