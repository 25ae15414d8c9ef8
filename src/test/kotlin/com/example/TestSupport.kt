/*
 * Helpers shared by the Robolectric tests. They start the app on an empty database, find its text
 * view, and wait for conditions and toasts while pumping the main looper. They also keep a flow
 * collected and read a date's rows straight from the table.
 */
package com.example

import android.os.Looper
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.viewModelScope
import com.example.data.ShoppingDatabase
import com.example.data.ShoppingItem
import com.example.ui.ShoppingViewModel
import kotlin.concurrent.thread
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Starts MainActivity as the launcher does, on an emptied database. */
fun startApp(): MainActivity {
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    // Room does not allow clearAllTables on the main thread, so it runs on a new thread, and join
    // waits for it to finish.
    thread { ShoppingDatabase.getDatabase(activity).clearAllTables() }.join()
    return activity
}

/** The text view that MainActivity shows its items in. */
fun MainActivity.screen(): TextView = findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as TextView

/** Runs the main looper, while the database and network work on their own threads, until [condition] holds. */
fun waitUntil(what: String, condition: () -> Boolean) {
    // At most 1000 rounds with 10 ms sleeps, so about ten seconds or more pass before it fails.
    repeat(1000) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        Thread.sleep(10)
    }
    throw AssertionError("timed out waiting for $what")
}

fun waitForToast(text: String) = waitUntil("toast '$text'") { ShadowToast.getTextOfLatestToast() == text }

/** A screen that collects [flow], so that its value follows the database. */
fun <T> ShoppingViewModel.watch(flow: StateFlow<T>): StateFlow<T> {
    // Collects for as long as the ViewModel's scope lives, discarding the values.
    viewModelScope.launch { flow.collect {} }
    return flow
}

/**
 * runBlocking waits on the calling thread for a one-shot query, bypassing the ViewModel's flows.
 */
fun ShoppingViewModel.rowsOf(date: String): List<ShoppingItem> =
    runBlocking { ShoppingDatabase.getDatabase(getApplication()).shoppingDao().getItemsForDateSync(date) }
