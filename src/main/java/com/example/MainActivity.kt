/*
 * Fetches the ShoppingViewModel once in onCreate, then starts three collectors inside
 * repeatOnLifecycle(STARTED). One rewrites the text view from currentItems, and the other two pass
 * each event string to a toast. All three are cancelled when the screen stops and start again on
 * the next start, so nothing is drawn or toasted while the screen is hidden.
 */
package com.example

import android.os.Bundle
import android.widget.TextView
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.example.ui.ShoppingViewModel
import kotlinx.coroutines.launch

/**
 * The app's one screen: the selected date's items as text, and the ViewModel's messages as toasts.
 */
class MainActivity : ComponentActivity() {
    /**
     * Public so that the tests can reach the ViewModel. It is set in onCreate, and reading it
     * before then throws.
     */
    lateinit var viewModel: ShoppingViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // ViewModelProvider returns the same instance for this activity across recreation, so the
        // collectors reattach to existing state instead of a fresh ViewModel.
        viewModel = ViewModelProvider(this)[ShoppingViewModel::class.java]
        val itemsView = TextView(this)
        setContentView(itemsView)
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    // Each emission replaces the whole text. A checked item Tej with quantity 2
                    // and unit l becomes the line "[x] Tej 2 l", and an empty list gives empty
                    // text.
                    viewModel.currentItems.collect { items ->
                        itemsView.text = items.joinToString("\n") {
                            "${if (it.isChecked) "[x]" else "[ ]"} ${it.name} ${it.quantity} ${it.unit}"
                        }
                    }
                }
                launch { viewModel.eventFlow.collect { showMessage(it) } }
                launch { viewModel.collaborationEventFlow.collect { showMessage(it) } }
            }
        }
    }

    private fun showMessage(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }
}
