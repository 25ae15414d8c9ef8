/*
 * Builds and shows MainActivity in Robolectric and gives its background work time to finish. It
 * then prints the title, lifecycle state and selected date, followed by the items' text, or "(no
 * items)" when the list is empty.
 */
package com.example

import android.os.Looper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Not one of the tests: the README's start command runs it to start the app in Robolectric, its
 * host here, and print what the screen shows.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Fifty rounds of draining the main looper, with 10 ms sleeps, let database results from
        // other threads reach the screen, about half a second in all.
        repeat(50) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }
        println("${activity.title} (${activity.lifecycle.currentState}), ${activity.viewModel.selectedDate.value}:")
        println(activity.screen().text.ifEmpty { "(no items)" })
    }
}
