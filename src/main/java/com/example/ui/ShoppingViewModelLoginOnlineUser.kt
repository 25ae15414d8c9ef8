/*
 * Logs a user in through the remote helper and, on success, records the returned email as the
 * current user in both the view model's state and its preferences before reporting to the
 * callback.
 */
package com.example.ui

import com.example.data.MySQLDatabaseHelper

class ShoppingViewModelLoginOnlineUser(
    private val email: String,
    private val passwordRaw: String,
    private val model: ShoppingViewModel,
    private val onResult: (String?, String?) -> Unit
) {
    suspend operator fun invoke() {
        val result = MySQLDatabaseHelper.loginUser(email, passwordRaw)
        result.fold(
            onSuccess = { loggedEmail ->
                model._currentUserEmail.value = loggedEmail
                model.prefs.edit().putString("logged_user_email", loggedEmail).apply()
                onResult(loggedEmail, null)
            },
            onFailure = { exception ->
                onResult(null, exception.message)
            }
        )
    }
}
