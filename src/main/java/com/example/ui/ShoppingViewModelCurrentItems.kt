/*
 * Narrows a list of shopping items to those matching a search text, ignoring case.
 */
package com.example.ui

import com.example.data.ShoppingItem

class ShoppingViewModelCurrentItems {
    suspend operator fun invoke(items: List<ShoppingItem>, query: String): List<ShoppingItem> {
        if (query.isBlank()) return items
        // An item matches if the query appears in its name, category or note, so "milk" matches a
        // name of "Milk 1L".
        return items.filter { item ->
            item.name.contains(query, ignoreCase = true) ||
            item.category.contains(query, ignoreCase = true) ||
            (item.note.contains(query, ignoreCase = true))
        }
    }
}
