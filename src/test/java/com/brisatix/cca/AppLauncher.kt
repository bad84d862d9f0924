package com.brisatix.cca

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.brisatix.cca.service.AllService

import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

import kotlin.system.exitProcess

/**
 * Starts the app as its users do, not a test: MainActivity launched under Robolectric (the Android
 * host here), twice on the same database, printing what the home screen shows after the app's log.
 * Run it with `mvn -B -q test-compile exec:exec`.
 */
object AppLauncher {

    @JvmStatic
    fun main(args: Array<String>) {
        val result = JUnitCore.runClasses(Launch::class.java)
        result.failures.forEach { println(it.trace) }
        exitProcess(if (result.wasSuccessful()) 0 else 1)
    }

    @RunWith(RobolectricTestRunner::class)
    class Launch {
        @Test
        fun launch() {
            for (start in 1..2) {
                println("==== Start $start")
                val controller = launchApp()
                val activity = controller.get()
                println("==== Home screen")
                printTexts(activity.findViewById(R.id.flContent))
                val premium = activity.findViewById<TextView>(R.id.premium_label).currentTextColor
                val colour = if (premium == ContextCompat.getColor(activity, R.color.premiumColor)) "premiumColor" else "baseColor"
                println("Premium label colour: $colour")
                println("Media registered: ${AllService().mediaService(activity).selectMediaList().size}")
                controller.pause().stop().destroy()
                // The process ends and starts again: the next start opens the same database file.
                stopApp()
                activity.application.onCreate()
            }
        }

        private fun printTexts(view: View) {
            if (view.visibility != View.VISIBLE) return
            if (view is TextView) println("${view.javaClass.simpleName}: ${view.text}")
            if (view is ViewGroup) (0 until view.childCount).forEach { printTexts(view.getChildAt(it)) }
        }
    }
}
