/*
 * Downloads a shared list by its code for a target date, inserts every downloaded item into the
 * local repository, and reports the outcome as a message on the view model's event flow.
 */
package com.example.ui

import com.example.data.MySQLDatabaseHelper

class ShoppingViewModelImportListFromCode(
    private val code: String,
    private val targetDate: String,
    private val model: ShoppingViewModel
) {
    suspend operator fun invoke() {
        val result = MySQLDatabaseHelper.downloadSharedList(code, targetDate)
        result.fold(
            onSuccess = { importedItems ->
                if (importedItems.isEmpty()) {
                    // An empty download inserts nothing and emits only a notice.
                    model._eventFlow.emit("A kódhoz tartozó lista üres.")
                } else {
                    // Items are inserted one at a time in download order, and if an insert throws,
                    // the loop stops and no success message is emitted.
                    for (item in importedItems) {
                        model.repository.insertItem(item)
                    }
                    model._eventFlow.emit("Sikeres lista importálás! ${importedItems.size} tétel hozzáadva.")
                }
            },
            onFailure = { exception ->
                model._eventFlow.emit(exception.message ?: "Importálási hiba")
            }
        )
    }
}
