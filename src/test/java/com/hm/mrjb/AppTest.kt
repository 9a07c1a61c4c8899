/*
 * Starts MainActivity under Robolectric and checks the router: the run page starts visible,
 * pushing the web page path with a bundle fills the new page's targetUrl field from the key of the
 * same name and hides the run page, and back pops the web page and shows the run page again.
 */
package com.hm.mrjb

import android.os.Bundle
import android.os.Looper.getMainLooper
import com.zm.common.BaseFragment
import com.zm.sport_zy.fragment.HwWebViewPageFragment
import com.zm.sport_zy.fragment.ZyRunFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppTest {
    @Test
    fun startsOnStepsScreenAndRoutesWithArguments() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val manager = activity.supportFragmentManager
        val steps = manager.findFragmentById(android.R.id.content)
        assertTrue(steps is ZyRunFragment && steps.isVisible)

        (steps as BaseFragment).router.push("/sport_zy/backpage", Bundle().apply { putString("targetUrl", "https://example.org/a") })
        // Commits run asynchronously, so the main looper is drained before the container is read.
        shadowOf(getMainLooper()).idle()
        val page = manager.findFragmentById(android.R.id.content) as HwWebViewPageFragment
        assertEquals("https://example.org/a", page.targetUrl)
        assertTrue(steps.isHidden)

        page.router.back()
        shadowOf(getMainLooper()).idle()
        assertEquals(steps, manager.findFragmentById(android.R.id.content))
        assertTrue(steps.isVisible)
    }
}
