/*
 * Builds one ShoppingItem from form input, dates it with the view model's currently selected date,
 * and stores it through the view model's repository.
 */
package com.example.ui

import com.example.data.ShoppingItem

class ShoppingViewModelAddItem(
    private val name: String,
    private val quantity: String,
    private val model: ShoppingViewModel,
    private val note: String,
    private val store: String?,
    private val category: String,
    private val price: Double?,
    private val hasDepositFee: Boolean,
    private val unit: String
) {
    suspend operator fun invoke() {
        // Name, quantity, note and store are trimmed before storing, while category, price,
        // deposit flag and unit pass through unchanged, so price may stay null.
        val item = ShoppingItem(
            name = name.trim(),
            quantity = quantity.trim(),
            date = model._selectedDate.value,
            note = note.trim(),
            // A missing or blank store falls back to "other"
            store = if (store.isNullOrBlank()) "Egyéb" else store.trim(),
            category = category,
            price = price,
            hasDepositFee = hasDepositFee,
            unit = unit
        )
        model.repository.insertItem(item)
    }
}
