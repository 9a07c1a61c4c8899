package com.zm.common

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

/**
 * Shows the page registered for a path over the current one, which stays alive below it.
 */
class Router(private val activity: FragmentActivity) {
    companion object {
        const val CONTAINER = android.R.id.content
        private val routes = HashMap<String, () -> Fragment>()

        fun register(path: String, create: () -> Fragment) {
            routes[path] = create
        }
    }

    fun push(path: String, args: Bundle? = null) {
        val fragment = routes.getValue(path)()
        fragment.arguments = args
        // What @Autowired means: each public field named like an argument takes its value
        if (args != null) {
            fragment.javaClass.fields.filter { args.containsKey(it.name) }
                .forEach { it.set(fragment, args.get(it.name)) }
        }
        val manager = activity.supportFragmentManager
        val transaction = manager.beginTransaction()
        manager.findFragmentById(CONTAINER)?.let { transaction.hide(it) }
        transaction.add(CONTAINER, fragment).addToBackStack(path).commit()
    }

    fun back() {
        val manager = activity.supportFragmentManager
        if (manager.backStackEntryCount > 0) manager.popBackStack() else activity.finish()
    }
}
