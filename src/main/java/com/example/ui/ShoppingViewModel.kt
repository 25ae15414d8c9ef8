/*
 * Backs the shopping-list screen by turning repository queries, the selected date and a search
 * query into StateFlows, and by turning user actions into coroutines in viewModelScope that write
 * through ShoppingRepository. Date changes flow through flatMapLatest, so the item and shared-list
 * queries always follow _selectedDate. One-off messages go out on eventFlow, while a background
 * loop started in init periodically edits a shared day's items and reports on
 * collaborationEventFlow. Several steps are delegated to ShoppingViewModel* helper objects, which
 * receive this instance and are invoked directly.
 */
package com.example.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.CustomCategory
import com.example.data.SavedStore
import com.example.data.SharedList
import com.example.data.ShoppingDatabase
import com.example.data.ShoppingItem
import com.example.data.ShoppingRepository
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class ShoppingViewModel(application: Application) : AndroidViewModel(application) {
    private val database = ShoppingDatabase.getDatabase(application)
    /**
     * Internal rather than private, like the other internal state below, so it is reachable from
     * elsewhere in the same module.
     */
    internal val repository = ShoppingRepository(database.shoppingDao())

    private val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
    /**
     * Starts on today's date in yyyy-MM-dd form, for example "2024-03-05". Every date-keyed query
     * and action relies on this exact string shape.
     */
    internal val _selectedDate = MutableStateFlow(sdf.format(Date()))
    val selectedDate: StateFlow<String> = _selectedDate.asStateFlow()

    internal val prefs = application.getSharedPreferences("shopping_app_prefs", android.content.Context.MODE_PRIVATE)
    /**
     * Restores the logged-in email saved under "logged_user_email", or null if there is none.
     * logout removes the same key.
     */
    internal val _currentUserEmail = MutableStateFlow<String?>(prefs.getString("logged_user_email", null))
    val currentUserEmail: StateFlow<String?> = _currentUserEmail.asStateFlow()

    internal val _onlineShareCode = MutableStateFlow<String?>(null)
    val onlineShareCode: StateFlow<String?> = _onlineShareCode.asStateFlow()

    private val _searchQuery = MutableStateFlow("")
    val searchQuery: StateFlow<String> = _searchQuery.asStateFlow()

    /**
     * With no replay or buffer, an emit while nothing is collecting is dropped. Messages are only
     * seen by a collector that is active at that moment.
     */
    internal val _eventFlow = MutableSharedFlow<String>()
    val eventFlow: SharedFlow<String> = _eventFlow.asSharedFlow()

    private val _collaborationEventFlow = MutableSharedFlow<String>()
    val collaborationEventFlow: SharedFlow<String> = _collaborationEventFlow.asSharedFlow()

    /**
     * WhileSubscribed(5000) keeps the database query alive for five seconds after the last
     * collector leaves. Until the first row arrives, readers get the initial value given here.
     */
    val customCategories: StateFlow<List<CustomCategory>> = repository.getAllCustomCategories().stateIn(
        viewModelScope,
        SharingStarted.WhileSubscribed(5000),
        emptyList()
    )

    val savedStores: StateFlow<List<SavedStore>> = repository.getAllSavedStores().stateIn(
        viewModelScope,
        SharingStarted.WhileSubscribed(5000),
        emptyList()
    )

    /**
     * flatMapLatest cancels the previous date's query when the date changes, so a late emission
     * for an old date never overwrites the new one.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    val currentSharedList: StateFlow<SharedList?> = _selectedDate.flatMapLatest { date ->
        repository.getSharedListForDate(date)
    }.stateIn(
        viewModelScope,
        SharingStarted.WhileSubscribed(5000),
        null
    )

    /**
     * Turns the repository list into a Set, so a date repeated in the list appears only once and
     * membership checks are cheap.
     */
    val datesWithItems: StateFlow<Set<String>> = repository.getDatesWithItems().map { list ->
        list.toSet()
    }.stateIn(
        viewModelScope,
        SharingStarted.WhileSubscribed(5000),
        emptySet()
    )

    val allItems: StateFlow<List<ShoppingItem>> = repository.getAllItems().stateIn(
        viewModelScope,
        SharingStarted.WhileSubscribed(5000),
        emptyList()
    )

    /**
     * Only the date drives a new query. A change to _searchQuery just re-runs the filter over the
     * last emitted items through combine.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    val currentItems: StateFlow<List<ShoppingItem>> = combine(
        _selectedDate.flatMapLatest { date ->
            repository.getItemsForDate(date)
        },
        _searchQuery
    ) { items, query ->
        ShoppingViewModelCurrentItems()(items, query)
    }.stateIn(
        viewModelScope,
        SharingStarted.WhileSubscribed(5000),
        emptyList()
    )

    /**
     * Holds the running simulation loop so that starting it again cancels the old loop first,
     * instead of running two.
     */
    private var simulationJob: Job? = null

    /**
     * The loop starts as soon as the view model is built and lives in viewModelScope, so it stops
     * when the view model is cleared.
     */
    init {
        startCollaborationSimulation()
    }

    fun changeDate(dateStr: String) {
        _selectedDate.value = dateStr
    }

    fun changeSearchQuery(query: String) {
        _searchQuery.value = query
    }

    /**
     * Blank names are dropped before any coroutine is launched. Otherwise the work is handed to
     * ShoppingViewModelAddItem together with this instance.
     */
    fun addItem(name: String, quantity: String, category: String, note: String, price: Double? = null, store: String? = null, hasDepositFee: Boolean = false, unit: String = "db") {
        if (name.isBlank()) return
        viewModelScope.launch {
            ShoppingViewModelAddItem(name, quantity, this@ShoppingViewModel, note, store, category, price, hasDepositFee, unit)()
        }
    }

    fun toggleItemChecked(item: ShoppingItem) {
        viewModelScope.launch {
            // Writes back the whole passed-in object with the flag flipped, so every other field
            // is saved as the caller held it.
            repository.updateItem(item.copy(isChecked = !item.isChecked))
        }
    }

    fun updateItemDetails(id: Long, name: String, quantity: String, category: String, note: String, price: Double? = null, store: String? = null, hasDepositFee: Boolean = false, unit: String = "db") {
        viewModelScope.launch {
            // The lookup uses the cached, search-filtered currentItems value. An id missing from
            // that snapshot makes the call do nothing.
            val original = currentItems.value.find { it.id == id } ?: return@launch
            repository.updateItem(
                original.copy(
                    name = name.trim(),
                    quantity = quantity.trim(),
                    category = category,
                    note = note.trim(),
                    price = price,
                    store = if (store.isNullOrBlank()) "Egyéb" else store.trim(),
                    hasDepositFee = hasDepositFee,
                    unit = unit
                )
            )
        }
    }

    /**
     * Removes the row in the background. The item and date flows then re-emit from the database.
     */
    fun deleteItem(item: ShoppingItem) {
        viewModelScope.launch {
            repository.deleteItem(item)
        }
    }

    // Collaboration Simulation Logic
    private fun startCollaborationSimulation() {
        // Cancel before relaunching so only one loop ever writes simulated changes.
        simulationJob?.cancel()
        simulationJob = viewModelScope.launch {
            while (true) {
                delay(10000) // Trigger an event every 10 seconds if list is shared
                try {
                    val date = _selectedDate.value
                    val sharedList = repository.getSharedListForDateSync(date)
                    // The step runs only when the selected day's list exists, is flagged shared
                    // and has a non-blank collaborator string.
                    if (sharedList != null && sharedList.isShared && sharedList.collaborators.isNotBlank()) {
                        // Splitting "x, ,y" on commas, trimming and dropping empties gives ["x",
                        // "y"].
                        val collaboratorNames = sharedList.collaborators.split(",")
                            .map { it.trim() }
                            .filter { it.isNotEmpty() }
                        
                        if (collaboratorNames.isNotEmpty()) {
                            runSimulationStep(date, collaboratorNames)
                        }
                    }
                } catch (e: Exception) {
                    // Ignore simulation errors gracefully
                }
            }
        }
    }

    /**
     * The DAO is read directly for a one-shot snapshot of the day's items, while writes go through
     * the repository.
     */
    private suspend fun runSimulationStep(date: String, collaboratorNames: List<String>) {
        val currentList = database.shoppingDao().getItemsForDateSync(date)
        val randomCollabName = collaboratorNames.random()
        // The range 0..2 is inclusive, so each of the three branches is picked with equal chance.
        val actionType = (0..2).random() // 0: Add, 1: Toggle, 2: Update quantity

        // An empty list always takes the add branch, which keeps the random() calls below from
        // throwing on an empty list.
        if (actionType == 0 || currentList.isEmpty()) {
            // Add random item
            val candidates = listOf(
                Triple("Kakaós csiga", "2 db", "Pékáru"),
                Triple("Körte", "1 kg", "Zöldség/Gyümölcs"),
                Triple("Kefir", "2 db", "Tejtermék"),
                Triple("Makoróni tészta", "1 csomag", "Kamra & Konzerv"),
                Triple("Sertéstarja", "0.8 kg", "Hús & Hal"),
                Triple("Gyümölcs tea", "1 doboz", "Ital"),
                Triple("Fogkrém", "1 db", "Háztartás"),
                Triple("Nápolyi", "2 csomag", "Édesség")
            )
            // Candidates whose name already appears on the list, ignoring case, are skipped. Once
            // all eight are present, the step adds nothing and emits no event.
            val toAdd = candidates.filter { candidate ->
                currentList.none { it.name.equals(candidate.first, ignoreCase = true) }
            }
            if (toAdd.isNotEmpty()) {
                val chosen = toAdd.random()
                val newItem = ShoppingItem(
                    name = chosen.first,
                    quantity = chosen.second,
                    category = chosen.third,
                    date = date,
                    note = "Hozzáadta: $randomCollabName"
                )
                repository.insertItem(newItem)
                _collaborationEventFlow.emit("$randomCollabName hozzáadott egy új tételt: '${chosen.first}'!")
            }
        } else if (actionType == 1) {
            // Toggle checked for a random unchecked/checked item
            val chosen = currentList.random()
            val newChecked = !chosen.isChecked
            repository.updateItem(chosen.copy(isChecked = newChecked))
            val stateStr = if (newChecked) "megvásároltnak jelölte" else "újra kosárba tette"
            _collaborationEventFlow.emit("$randomCollabName $stateStr a következőt: '${chosen.name}'!")
        } else {
            // Update quantity
            val chosen = currentList.random()
            // Keeps only the digits and parses them. "2 csomag" becomes 2 and then "3 db", "0.8
            // kg" becomes 8 and then "9 db", and text with no digits falls back to 1 and then "2
            // db". The original unit is always replaced by "db".
            val currentQtyInt = chosen.quantity.filter { it.isDigit() }.toIntOrNull() ?: 1
            val newQty = "${currentQtyInt + 1} db"
            repository.updateItem(chosen.copy(quantity = newQty, note = "Mégis ennyit kér: $randomCollabName"))
            _collaborationEventFlow.emit("$randomCollabName módosította a(z) '${chosen.name}' mennyiségét: $newQty")
        }
    }

    /**
     * Blank names are ignored. The stored name is trimmed, but the message shows the name exactly
     * as it was passed in.
     */
    fun addCustomCategory(name: String, emoji: String, colorHex: String, imageUrl: String? = null) {
        if (name.isBlank()) return
        viewModelScope.launch {
            repository.insertCustomCategory(CustomCategory(name.trim(), emoji, colorHex, imageUrl))
            _eventFlow.emit("Kategória hozzáadva/frissítve: $name")
        }
    }

    fun deleteCustomCategory(category: CustomCategory) {
        viewModelScope.launch {
            repository.deleteCustomCategory(category)
            _eventFlow.emit("Kategória törölve: ${category.name}")
        }
    }

    fun addSavedStore(name: String) {
        if (name.isBlank()) return
        viewModelScope.launch {
            repository.insertSavedStore(SavedStore(name.trim()))
            _eventFlow.emit("Bolt hozzáadva: ${name.trim()}")
        }
    }

    fun deleteSavedStore(store: SavedStore) {
        viewModelScope.launch {
            repository.deleteSavedStore(store)
            _eventFlow.emit("Bolt törölve: ${store.name}")
        }
    }

    /**
     * Keeps an existing non-blank share code so the code stays stable across re-shares. Any other
     * case gets a fresh code, and the row is always saved as shared with the new collaborator
     * string.
     */
    fun shareList(date: String, collaboratorsStr: String) {
        viewModelScope.launch {
            val existing = repository.getSharedListForDateSync(date)
            val code = if (existing != null && existing.shareCode.isNotBlank()) {
                existing.shareCode
            } else {
                generateRandomCode()
            }
            repository.insertSharedList(SharedList(date, true, code, collaboratorsStr))
            _eventFlow.emit("Sikeres megosztás! Kód: $code")
        }
    }

    fun unshareList(date: String) {
        viewModelScope.launch {
            val existing = repository.getSharedListForDateSync(date)
            if (existing != null) {
                // Only the flag is cleared. The code and collaborators stay, so a later shareList
                // reuses the same code.
                repository.insertSharedList(existing.copy(isShared = false))
                _eventFlow.emit("Megosztás leállítva.")
            }
        }
    }

    /**
     * If the day has no row yet, this creates one that is already shared with a new code, rather
     * than just storing names.
     */
    fun updateCollaborators(date: String, collaboratorsStr: String) {
        viewModelScope.launch {
            val existing = repository.getSharedListForDateSync(date)
            if (existing != null) {
                repository.insertSharedList(existing.copy(collaborators = collaboratorsStr))
            } else {
                repository.insertSharedList(SharedList(date, true, generateRandomCode(), collaboratorsStr))
            }
            _eventFlow.emit("Résztvevők frissítve!")
        }
    }

    private fun generateRandomCode(): String {
        // The alphabet has 33 characters: 25 letters (no I) and the digits 2 to 9. Five picks give
        // 33^5 = 39,135,393 possible codes. Nothing checks a new code against existing ones.
        val chars = "ABCDEFGHJKLMNOPQRSTUVWXYZ23456789"
        return (1..5).map { chars.random() }.joinToString("")
    }

    fun cloneFromDate(sourceDateStr: String) {
        viewModelScope.launch {
            // The copy always goes into the currently selected day. A source equal to that day is
            // rejected before the repository is called.
            val targetDate = _selectedDate.value
            if (sourceDateStr == targetDate) {
                _eventFlow.emit("Nem másolhatod ugyanarra a napra!")
                return@launch
            }
            // The repository reports false when the source day has nothing to copy, and that
            // result picks which message is shown.
            val success = repository.cloneList(sourceDateStr, targetDate)
            if (success) {
                _eventFlow.emit("A lista sikeresen átmásolva!")
            } else {
                _eventFlow.emit("Nincs másolható elem ezen a napon.")
            }
        }
    }

    fun deleteItemsForDate(date: String) {
        viewModelScope.launch {
            repository.deleteItemsForDate(date)
            _eventFlow.emit("Dátum listája törölve: $date")
        }
    }

    fun deleteAllItems() {
        viewModelScope.launch {
            repository.deleteAllItems()
            _eventFlow.emit("Összes előzmény sikeresen törölve.")
        }
    }

    // Registration and Logins
    fun registerOnlineUser(email: String, passwordRaw: String, onResult: (String?, String?) -> Unit) {
        viewModelScope.launch {
            ShoppingViewModelRegisterOnlineUser(email, passwordRaw, onResult)()
        }
    }

    fun loginOnlineUser(email: String, passwordRaw: String, onResult: (String?, String?) -> Unit) {
        viewModelScope.launch {
            ShoppingViewModelLoginOnlineUser(email, passwordRaw, this@ShoppingViewModel, onResult)()
        }
    }

    /**
     * Clears the in-memory login and share code at once. apply() writes the preference removal in
     * the background.
     */
    fun logout() {
        _currentUserEmail.value = null
        _onlineShareCode.value = null
        prefs.edit().remove("logged_user_email").apply()
    }

    fun shareListOnline() {
        val date = _selectedDate.value
        // Reads the cached, search-filtered items, so an active query limits what gets shared. An
        // empty result stops here with a message.
        val items = currentItems.value
        if (items.isEmpty()) {
            viewModelScope.launch {
                _eventFlow.emit("Üres listát nem lehet megosztani!")
            }
            return
        }
        viewModelScope.launch {
            ShoppingViewModelShareListOnline(date, items, this@ShoppingViewModel)()
        }
    }

    fun importListFromCode(code: String) {
        if (code.isBlank()) return
        // The target date is captured before launching, so changing the date while the import runs
        // does not redirect it.
        val targetDate = _selectedDate.value
        viewModelScope.launch {
            ShoppingViewModelImportListFromCode(code, targetDate, this@ShoppingViewModel)()
        }
    }

}
