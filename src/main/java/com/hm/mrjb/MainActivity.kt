/*
 * Starts the app: keeps the application context, maps two routes to pages, and gives system back
 * to the top page first.
 */
package com.hm.mrjb

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.zm.common.BaseFragment
import com.zm.common.Kue
import com.zm.common.Router
import com.zm.sport_zy.fragment.HwWebViewPageFragment
import com.zm.sport_zy.fragment.ZyCountFragment
import com.zm.sport_zy.fragment.ZyRunFragment

class MainActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Kue.kue is lateinit and read by NetworkHelper and StepManager, so it is set before any
        // page exists.
        Kue.kue = applicationContext
        Router.register("/hw_run/zy_count_step") { ZyCountFragment.createInstance() }
        Router.register("/sport_zy/backpage") { HwWebViewPageFragment() }
        // After recreation the fragment manager restores the pages itself; adding again would
        // stack a second run page.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(Router.CONTAINER, ZyRunFragment.newInstance())
                .commit()
        }
    }

    override fun onBackPressed() {
        val top = supportFragmentManager.findFragmentById(Router.CONTAINER) as? BaseFragment
        if (top?.onBackPressed() != true) {
            super.onBackPressed()
        }
    }
}
