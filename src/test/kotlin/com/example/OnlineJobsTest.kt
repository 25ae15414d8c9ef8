/*
 * Exercises the ViewModel's online sign-up, login, sharing and import against a live server. Each
 * test starts on an emptied local database with 2026-06-01 selected. Callback-style calls go
 * through call, which pumps the main looper until the answer arrives. The query helper reads the
 * server's tables directly over JDBC to check what was stored.
 */
package com.example

import android.content.Context
import com.example.data.MySQLDatabaseHelper
import com.example.ui.ShoppingViewModel
import java.security.MessageDigest
import java.sql.DriverManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Runs against the MySQL server that mysql.host names: MariaDB on this machine. */
@RunWith(RobolectricTestRunner::class)
class OnlineJobsTest {
    private lateinit var vm: ShoppingViewModel
    /**
     * nanoTime makes the address new on each run, so registration never meets an account left on
     * the server by an earlier run.
     */
    private val email = "vevo${System.nanoTime()}@example.com"

    @Before
    fun start() {
        vm = startApp().viewModel
        vm.changeDate("2026-06-01")
    }

    /** The ViewModel's callback answer: (result, error). */
    private fun call(job: ((String?, String?) -> Unit) -> Unit): Pair<String?, String?> {
        // Stays null until the callback runs. waitUntil pumps the main looper and fails after its
        // time limit, so the !! below only ever sees a set answer.
        var answer: Pair<String?, String?>? = null
        job { result, error -> answer = result to error }
        waitUntil("the server's answer") { answer != null }
        return answer!!
    }

    /**
     * Opens a new connection per call and binds value as the one parameter. It returns the first
     * column of the first row, or null when no row matches.
     */
    private fun query(sql: String, value: String): String? =
        DriverManager.getConnection("jdbc:mysql://${System.getProperty("mysql.host")}:3306/shopingcart", "shopingcart", "YOUR_DB_PASSWORD").use {
            val statement = it.prepareStatement(sql)
            statement.setString(1, value)
            val rows = statement.executeQuery()
            if (rows.next()) rows.getString(1) else null
        }

    @Test
    fun signUpStoresTheHashAndRefusesTheSameEmail() {
        assertEquals("Sikeres regisztráció!" to null, call { vm.registerOnlineUser(email, "titok", it) })
        // Lowercase hex SHA-256 of the password, two digits per byte; this is the value the users
        // table is expected to hold.
        val sha256 = MessageDigest.getInstance("SHA-256").digest("titok".toByteArray()).joinToString("") { "%02x".format(it) }
        assertEquals(sha256, query("SELECT password FROM users WHERE email = ?", email))
        // The upper-case form of the same address is refused, so the duplicate check ignores case.
        assertEquals(null to "Ez a felhasználó már regisztrálva van!", call { vm.registerOnlineUser(email.uppercase(), "más", it) })
    }

    @Test
    fun loginKeepsTheEmailRefusesAWrongPasswordAndLogoutClearsIt() {
        call { vm.registerOnlineUser(email, "titok", it) }
        val prefs = vm.getApplication<android.app.Application>().getSharedPreferences("shopping_app_prefs", Context.MODE_PRIVATE)
        assertEquals(null to "Hibás e-mail cím vagy jelszó!", call { vm.loginOnlineUser(email, "rossz", it) })
        assertNull(vm.currentUserEmail.value)
        // Spaces around the address are accepted, and both the returned and the stored email are
        // the trimmed one.
        assertEquals(email to null, call { vm.loginOnlineUser(" $email ", "titok", it) })
        assertEquals(email, vm.currentUserEmail.value)
        assertEquals(email, prefs.getString("logged_user_email", null))
        vm.logout()
        assertNull(vm.currentUserEmail.value)
        assertNull(prefs.getString("logged_user_email", null))
    }

    @Test
    fun shareOnlineThenImportOnAnotherDate() {
        vm.shareListOnline()
        waitForToast("Üres listát nem lehet megosztani!")
        vm.addItem("Kávé", "2", "Ital", "erős", 1200.0, "Spar", false, "csomag")
        // The second share waits until the item is in currentItems, unlike the first, which met an
        // empty list.
        waitUntil("item shown") { vm.currentItems.value.isNotEmpty() }
        vm.shareListOnline()
        waitUntil("share code") { vm.onlineShareCode.value != null }
        val code = vm.onlineShareCode.value!!
        // Six characters from A–H, J–Z and 2–9, so I, 0 and 1 never appear.
        assertTrue(code.matches(Regex("[A-HJ-Z2-9]{6}")))
        waitForToast("Sikeres online megosztás! Kód: $code")
        assertEquals("2026-06-01", query("SELECT date FROM shared_lists_online WHERE share_code = ?", code))

        vm.changeDate("2026-06-02")
        vm.importListFromCode(code.lowercase())
        waitForToast("Sikeres lista importálás! 1 tétel hozzáadva.")
        val imported = vm.rowsOf("2026-06-02").single()
        assertEquals(listOf("Kávé", "2", "Ital", "erős", "Spar", "csomag"), listOf(imported.name, imported.quantity, imported.category, imported.note, imported.store, imported.unit))
        assertEquals(1200.0, imported.price!!, 0.0)
    }

    @Test
    fun importOfAnUnknownCodeTellsSo() {
        runBlocking { MySQLDatabaseHelper.initializeTables() }
        vm.importListFromCode("NINCS1")
        waitForToast("Érvénytelen vagy lejárt megosztási kód!")
        assertTrue(vm.rowsOf("2026-06-01").isEmpty())
    }
}
