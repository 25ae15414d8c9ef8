/*
 * Passes item, custom category, shared list and saved store operations straight to ShoppingDao.
 * Reads come back as Flows, except for the Sync variants, which return a single result from a
 * suspend call. cloneList is the only method with its own logic: it reads one date's items once
 * and inserts reset copies under another date.
 */
package com.example.data

import kotlinx.coroutines.flow.Flow

class ShoppingRepository(private val shoppingDao: ShoppingDao) {
    fun getItemsForDate(date: String): Flow<List<ShoppingItem>> {
        return shoppingDao.getItemsForDate(date)
    }

    fun getDatesWithItems(): Flow<List<String>> {
        return shoppingDao.getDatesWithItems()
    }

    suspend fun insertItem(item: ShoppingItem): Long {
        return shoppingDao.insertItem(item)
    }

    suspend fun updateItem(item: ShoppingItem) {
        shoppingDao.updateItem(item)
    }

    suspend fun deleteItem(item: ShoppingItem) {
        shoppingDao.deleteItem(item)
    }

    suspend fun deleteItemById(id: Long) {
        shoppingDao.deleteItemById(id)
    }

    suspend fun deleteItemsForDate(date: String) {
        shoppingDao.deleteItemsForDate(date)
    }

    suspend fun deleteAllItems() {
        shoppingDao.deleteAllItems()
    }

    fun getAllItems(): Flow<List<ShoppingItem>> {
        return shoppingDao.getAllItems()
    }

    suspend fun cloneList(sourceDate: String, targetDate: String): Boolean {
        // This uses the one-shot read rather than the Flow, so the copy works from a single fixed
        // list.
        val items = shoppingDao.getItemsForDateSync(sourceDate)
        // Returning false tells the caller there was nothing to copy, and nothing is inserted in
        // that case. Items already on the target date are never looked at, so cloning twice adds
        // the copies twice.
        if (items.isEmpty()) {
            return false
        }
        // Setting id to 0 lets auto-generation give each copy a new key instead of reusing the
        // original's. Clearing isChecked makes the new list start unticked, while name, price,
        // store and the other fields carry over.
        val clonedItems = items.map { original ->
            original.copy(
                id = 0,
                date = targetDate,
                isChecked = false
            )
        }
        shoppingDao.insertMultipleItems(clonedItems)
        return true
    }

    fun getAllCustomCategories(): Flow<List<CustomCategory>> {
        return shoppingDao.getAllCustomCategories()
    }

    suspend fun insertCustomCategory(category: CustomCategory) {
        shoppingDao.insertCustomCategory(category)
    }

    suspend fun deleteCustomCategory(category: CustomCategory) {
        shoppingDao.deleteCustomCategory(category)
    }

    fun getSharedListForDate(date: String): Flow<SharedList?> {
        return shoppingDao.getSharedListForDate(date)
    }

    suspend fun getSharedListForDateSync(date: String): SharedList? {
        return shoppingDao.getSharedListForDateSync(date)
    }

    suspend fun insertSharedList(sharedList: SharedList) {
        shoppingDao.insertSharedList(sharedList)
    }

    fun getAllSavedStores(): Flow<List<SavedStore>> {
        return shoppingDao.getAllSavedStores()
    }

    suspend fun insertSavedStore(store: SavedStore) {
        shoppingDao.insertSavedStore(store)
    }

    suspend fun deleteSavedStore(store: SavedStore) {
        shoppingDao.deleteSavedStore(store)
    }
}
