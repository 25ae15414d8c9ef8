/*
 * Starts the app and checks its manifest setup: resumed state, label, theme, icon and the activity
 * the launcher opens. It then drives the ViewModel directly and waits, because writes finish on
 * other threads. One wait is for a new item to appear in the text view, and another is for a saved
 * store to be confirmed by toast.
 */
package com.example

import android.content.pm.PackageManager
import androidx.lifecycle.Lifecycle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun startsResumedAndShowsItemsAndEvents() {
        val activity = startApp()
        assertEquals(Lifecycle.State.RESUMED, activity.lifecycle.currentState)
        assertEquals("Bevásárlólista", activity.applicationInfo.loadLabel(activity.packageManager).toString())
        assertEquals(R.style.Theme_MyApplication, activity.packageManager.getActivityInfo(activity.componentName, 0).themeResource)
        assertEquals(R.mipmap.ic_launcher, activity.applicationInfo.icon)
        val launcher = activity.packageManager.getLaunchIntentForPackage("com.example")
        assertEquals(MainActivity::class.java.name, launcher!!.component!!.className)

        val vm = activity.viewModel
        vm.changeDate("2026-03-01")
        vm.addItem("Kenyér", "1", "Pékáru", "")
        waitUntil("item on screen") { activity.screen().text.contains("Kenyér") }
        vm.addSavedStore("Lidl")
        waitForToast("Bolt hozzáadva: Lidl")
    }
}
