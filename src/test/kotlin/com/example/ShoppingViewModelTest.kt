/*
 * Drives ShoppingViewModel on a real Room database that is emptied before each test, starting on
 * day1. Changes go through the ViewModel. Results are read either straight from the table with
 * rowsOf or from the ViewModel's flows. Every check waits for its condition, because writes finish
 * on other threads. Flows the screen does not collect are kept collected through watch, so their
 * values follow the database.
 */
package com.example

import android.os.Looper
import com.example.data.CustomCategory
import com.example.data.SavedStore
import com.example.data.ShoppingItem
import com.example.ui.ShoppingViewModel
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ShoppingViewModelTest {
    private val day1 = "2026-05-01"
    private val day2 = "2026-05-02"
    private lateinit var vm: ShoppingViewModel

    @Before
    fun start() {
        vm = startApp().viewModel
        vm.changeDate(day1)
    }

    /**
     * Counts the date's rows before adding and waits for exactly one more, so the next step sees
     * the row. The quantity is always "1".
     */
    private fun add(name: String, category: String = "Egyéb", note: String = "") {
        val before = vm.rowsOf(vm.selectedDate.value).size
        vm.addItem(name, "1", category, note)
        waitUntil("'$name' stored") { vm.rowsOf(vm.selectedDate.value).size == before + 1 }
    }

    /**
     * Names in the ViewModel's filtered list, as the screen shows them, unlike rowsOf, which reads
     * the table.
     */
    private fun shown(): List<String> = vm.currentItems.value.map { it.name }

    @Test
    fun listOfADateShowsOnlyThatDate() {
        add("Alma")
        vm.changeDate(day2)
        add("Körte")
        waitUntil("day 2's list") { shown() == listOf("Körte") }
        vm.changeDate(day1)
        waitUntil("day 1's list") { shown() == listOf("Alma") }
        assertEquals(day1, vm.selectedDate.value)
    }

    @Test
    fun searchMatchesNameCategoryAndNoteIgnoringCase() {
        add("Alma", "Gyümölcs")
        add("Tej", "Tejtermék", "piros doboz")
        add("Kenyér", "Pékáru")
        waitUntil("all shown") { shown().size == 3 }
        // Case is ignored. ALM finds Alma, pékÁRU finds the Pékáru category, and Piros finds the
        // note "piros doboz".
        vm.changeSearchQuery("ALM")
        waitUntil("by name") { shown() == listOf("Alma") }
        vm.changeSearchQuery("pékÁRU")
        waitUntil("by category") { shown() == listOf("Kenyér") }
        vm.changeSearchQuery("Piros")
        waitUntil("by note") { shown() == listOf("Tej") }
        // A blank query filters nothing, while searchQuery keeps the text exactly as typed.
        vm.changeSearchQuery("   ")
        waitUntil("blank query shows all") { shown().size == 3 }
        assertEquals("   ", vm.searchQuery.value)
    }

    @Test
    fun addItemTrimsFieldsAndDefaultsTheStoreAndSkipsBlankNames() {
        vm.addItem("  Tej  ", " 2 ", "Tejtermék", " friss ", 350.0, "  ", true, "l")
        waitUntil("item stored") { vm.rowsOf(day1).isNotEmpty() }
        val item = vm.rowsOf(day1).single()
        // Name, quantity and note are trimmed, and a blank store becomes Egyéb. The item starts
        // unchecked and takes the selected date.
        assertEquals(ShoppingItem(item.id, "Tej", "2", "Tejtermék", false, day1, "friss", 350.0, "Egyéb", true, "l"), item)
        vm.addItem("Sajt", "1", "Tejtermék", "", store = " Aldi ")
        waitUntil("second item") { vm.rowsOf(day1).size == 2 }
        assertEquals("Aldi", vm.rowsOf(day1).single { it.name == "Sajt" }.store)
        // The blank name must add nothing. Vaj is added after it, so waiting for Vaj and then
        // counting 3 rows shows that no blank row appeared.
        vm.addItem("   ", "1", "Egyéb", "")
        vm.addItem("Vaj", "1", "Egyéb", "")
        waitUntil("'Vaj' stored") { vm.rowsOf(day1).any { it.name == "Vaj" } }
        assertEquals(setOf("Tej", "Sajt", "Vaj"), vm.rowsOf(day1).map { it.name }.toSet())
        assertEquals(3, vm.rowsOf(day1).size)
    }

    @Test
    fun toggleFlipsAndPersistsTheCheck() {
        add("Alma")
        vm.toggleItemChecked(vm.rowsOf(day1).single())
        waitUntil("checked") { vm.rowsOf(day1).single().isChecked }
        // Reads the row again so the toggle starts from its stored, checked state.
        vm.toggleItemChecked(vm.rowsOf(day1).single())
        waitUntil("unchecked") { !vm.rowsOf(day1).single().isChecked }
    }

    @Test
    fun editWritesOnlyAnItemThatIsShown() {
        add("Alma")
        vm.changeDate(day2)
        add("Körte")
        waitUntil("day 2 shown") { shown() == listOf("Körte") }
        val other = vm.rowsOf(day1).single()
        // Targets a day1 item while day2 is shown; the last assertion expects that item unchanged.
        vm.updateItemDetails(other.id, "Birs", "3", "Gyümölcs", "")
        val shownItem = vm.currentItems.value.single()
        // A null store also becomes Egyéb, and the text fields are trimmed. The id and date stay,
        // and the check stays false.
        vm.updateItemDetails(shownItem.id, " Dinnye ", " 2 ", "Gyümölcs", " érett ", 900.0, null, true, "kg")
        waitUntil("edit stored") { vm.rowsOf(day2).single().name == "Dinnye" }
        assertEquals(ShoppingItem(shownItem.id, "Dinnye", "2", "Gyümölcs", false, day2, "érett", 900.0, "Egyéb", true, "kg"), vm.rowsOf(day2).single())
        assertEquals(other, vm.rowsOf(day1).single())
    }

    @Test
    fun deleteRemovesTheRow() {
        add("Alma")
        add("Körte")
        vm.deleteItem(vm.rowsOf(day1).single { it.name == "Alma" })
        waitUntil("row gone") { vm.rowsOf(day1).map { it.name } == listOf("Körte") }
    }

    @Test
    fun customCategoriesReplaceByNameAndTellWhatHappened() {
        // Collected through watch, since the flow's value follows the database only while it is
        // collected.
        val categories = vm.watch(vm.customCategories)
        vm.addCustomCategory("Pékáru", "🥐", "#FFAA00")
        waitForToast("Kategória hozzáadva/frissítve: Pékáru")
        // Same name, so the row is replaced rather than added.
        vm.addCustomCategory("Pékáru", "🍞", "#FFBB00", "kep.png")
        waitUntil("replaced") { categories.value == listOf(CustomCategory("Pékáru", "🍞", "#FFBB00", "kep.png")) }
        vm.deleteCustomCategory(categories.value.single())
        waitForToast("Kategória törölve: Pékáru")
        waitUntil("deleted") { categories.value.isEmpty() }
    }

    @Test
    fun savedStoresAreTrimmedAndTellWhatHappened() {
        val stores = vm.watch(vm.savedStores)
        vm.addSavedStore("  Lidl ")
        waitForToast("Bolt hozzáadva: Lidl")
        waitUntil("stored") { stores.value == listOf(SavedStore("Lidl")) }
        // A new SavedStore object with the same name is enough, because Room's @Delete matches
        // rows by primary key.
        vm.deleteSavedStore(SavedStore("Lidl"))
        waitForToast("Bolt törölve: Lidl")
        waitUntil("deleted") { stores.value.isEmpty() }
    }

    @Test
    fun sharingKeepsItsCodeAndUnshareClearsOnlyTheFlag() {
        val shared = vm.watch(vm.currentSharedList)
        vm.shareList(day1, "Anna, Béla")
        waitUntil("shared") { shared.value?.isShared == true }
        val code = shared.value!!.shareCode
        // Five characters from A–H, J–Z and 2–9.
        assertTrue(code.matches(Regex("[A-HJ-Z2-9]{5}")))
        waitForToast("Sikeres megosztás! Kód: $code")
        // Unsharing clears isShared but keeps the code and the collaborators, as the next
        // assertion checks.
        vm.unshareList(day1)
        waitForToast("Megosztás leállítva.")
        waitUntil("unshared") { shared.value?.isShared == false }
        assertEquals(code to "Anna, Béla", shared.value!!.shareCode to shared.value!!.collaborators)
        vm.updateCollaborators(day1, "Cili")
        waitForToast("Résztvevők frissítve!")
        waitUntil("collaborators") { shared.value?.collaborators == "Cili" }
        vm.shareList(day1, "Cili, Dani")
        waitUntil("shared again") { shared.value?.isShared == true }
        // Sharing the date again keeps the first code.
        assertEquals(code, shared.value!!.shareCode)
    }

    @Test
    fun collaboratorsChangeASharedListEveryTenSeconds() {
        val shared = vm.watch(vm.currentSharedList)
        // The blank entries around the one name give no collaborator, so exactly one item is
        // expected.
        vm.shareList(day1, " ,Anna, ")
        waitUntil("shared") { shared.value?.isShared == true }
        // Moves the main looper's clock ten seconds ahead, which runs the work scheduled on it for
        // that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        waitUntil("a collaborator's item") { vm.rowsOf(day1).isNotEmpty() }
        assertEquals("Hozzáadta: Anna", vm.rowsOf(day1).single().note)
        waitUntil("its event") { ShadowToast.getTextOfLatestToast()?.startsWith("Anna hozzáadott egy új tételt") == true }
    }

    @Test
    fun cloneCopiesUncheckedWithNewIdsAndRefusesSameDayAndEmptySource() {
        add("Alma")
        add("Körte")
        vm.toggleItemChecked(vm.rowsOf(day1).single { it.name == "Alma" })
        waitUntil("checked") { vm.rowsOf(day1).any { it.isChecked } }
        vm.changeDate(day2)
        vm.cloneFromDate(day1)
        waitForToast("A lista sikeresen átmásolva!")
        val copies = vm.rowsOf(day2)
        assertEquals(setOf("Alma", "Körte"), copies.map { it.name }.toSet())
        // Alma was checked on day1, yet no copy is, because copies start unchecked.
        assertTrue(copies.none { it.isChecked })
        // No copy shares an id with its source row, so the copies are new rows.
        assertTrue(copies.map { it.id }.intersect(vm.rowsOf(day1).map { it.id }.toSet()).isEmpty())
        vm.cloneFromDate(day2)
        waitForToast("Nem másolhatod ugyanarra a napra!")
        vm.cloneFromDate("2026-05-03")
        waitForToast("Nincs másolható elem ezen a napon.")
        // Still two rows, so neither refused clone wrote anything.
        assertEquals(2, vm.rowsOf(day2).size)
    }

    @Test
    fun historyListsDatesAndItemsAndClearsThem() {
        val dates = vm.watch(vm.datesWithItems)
        val all = vm.watch(vm.allItems)
        add("Alma")
        add("Körte")
        vm.changeDate(day2)
        add("Szilva")
        // datesWithItems is compared with a set, and allItems by the size of its list.
        waitUntil("history") { dates.value == setOf(day1, day2) && all.value.size == 3 }
        vm.deleteItemsForDate(day1)
        waitForToast("Dátum listája törölve: $day1")
        waitUntil("day 1 gone") { dates.value == setOf(day2) && all.value.map { it.name } == listOf("Szilva") }
        vm.deleteAllItems()
        waitForToast("Összes előzmény sikeresen törölve.")
        waitUntil("all gone") { all.value.isEmpty() && dates.value.isEmpty() }
    }
}
