/*
 * Defines the Room row stored in the shopping_items table, plus derived numbers for cost. Quantity
 * is stored as text and parsed when read, and the price may be absent.
 */
package com.example.data

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "shopping_items")
data class ShoppingItem(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val name: String,
    val quantity: String = "1",
    val category: String = "Egyéb",
    val isChecked: Boolean = false,
    val date: String,
    val note: String = "",
    val price: Double? = null,
    val store: String? = null,
    val hasDepositFee: Boolean = false,
    val unit: String = "db"
) {
    /**
     * A decimal comma is accepted, so "1,5" gives 1.5. Text that still won't parse counts as 1.0.
     */
    val quantityDouble: Double
        get() = quantity.replace(",", ".").toDoubleOrNull() ?: 1.0

    val unitPrice: Double
        get() = price ?: 0.0

    val depositFeePerUnit: Double
        get() = if (hasDepositFee) 50.0 else 0.0

    /**
     * Quantity "2", price 100 and a deposit fee give 2 * (100 + 50) = 300. A null price with no
     * deposit fee gives 0.
     */
    val totalPrice: Double
        get() = quantityDouble * (unitPrice + depositFeePerUnit)
}
