/*
 * Uploads the given items under a date to the remote store, then publishes the returned share code
 * or an error text.
 */
package com.example.ui

import com.example.data.MySQLDatabaseHelper
import com.example.data.ShoppingItem

class ShoppingViewModelShareListOnline(
    private val date: String,
    private val items: List<ShoppingItem>,
    private val model: ShoppingViewModel
) {
    suspend operator fun invoke() {
        val result = MySQLDatabaseHelper.uploadSharedList(date, items)
        result.fold(
            onSuccess = { code ->
                model._onlineShareCode.value = code
                model._eventFlow.emit("Sikeres online megosztás! Kód: $code")
            },
            onFailure = { exception ->
                model._eventFlow.emit(exception.message ?: "Online megosztási hiba")
            }
        )
    }
}
