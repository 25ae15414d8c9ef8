/*
 * Registers a new user remotely and reports to the callback, giving (email, null) on success and
 * (null, message) on failure.
 */
package com.example.ui

import com.example.data.MySQLDatabaseHelper

class ShoppingViewModelRegisterOnlineUser(
    private val email: String,
    private val passwordRaw: String,
    private val onResult: (String?, String?) -> Unit
) {
    suspend operator fun invoke() {
        val result = MySQLDatabaseHelper.registerUser(email, passwordRaw)
        result.fold(
            onSuccess = { registeredEmail ->
                onResult(registeredEmail, null)
            },
            onFailure = { exception ->
                onResult(null, exception.message)
            }
        )
    }
}
