/*
 * Checks totalPrice: quantity times price, a deposit added per unit when hasDepositFee is set, and
 * a decimal comma in the quantity.
 */
package com.example

import com.example.data.ShoppingItem
import org.junit.Assert.assertEquals
import org.junit.Test

class ShoppingItemTest {
    @Test
    fun totalPriceAddsDepositPerUnitAndReadsDecimalComma() {
        // "1,5" reads as 1.5, so 225 = 1.5 × (100 + 50); this expects a deposit of 50 per unit.
        assertEquals(225.0, ShoppingItem(name = "Sör", quantity = "1,5", price = 100.0, hasDepositFee = true, date = "d").totalPrice, 1e-9)
        assertEquals(600.0, ShoppingItem(name = "Sajt", quantity = "2", price = 300.0, date = "d").totalPrice, 1e-9)
        assertEquals(0.0, ShoppingItem(name = "Só", quantity = "sok", date = "d").totalPrice, 1e-9)
    }
}
