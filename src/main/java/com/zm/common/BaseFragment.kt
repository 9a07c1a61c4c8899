package com.zm.common

import android.view.View
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.google.android.material.snackbar.Snackbar

open class BaseFragment : Fragment() {
    private var visibleBefore = false

    val router: Router
        get() = Router(requireActivity())

    override fun onResume() {
        super.onResume()
        if (!visibleBefore) {
            visibleBefore = true
            onFragmentFirstVisible()
        }
    }

    /** Called once, the first time the page is resumed. */
    open fun onFragmentFirstVisible() {}

    /** True when the page has handled system back itself. */
    open fun onBackPressed(): Boolean = false

    fun toast(resId: Int) {
        Toast.makeText(requireContext(), resId, Toast.LENGTH_SHORT).show()
    }

    fun snackbar(view: View, message: String) {
        Snackbar.make(view, message, Snackbar.LENGTH_SHORT).show()
    }
}
