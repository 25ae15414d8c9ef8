/*
 * Declares every Room read and write made on the four tables. Methods returning Flow run their
 * query again and emit whenever a table they read changes, while suspend methods run once and
 * return. All inserts use REPLACE, so a row whose primary key already exists is overwritten: a
 * category or store by name, a shared list by date, an item by id.
 */
package com.example.data

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface ShoppingDao {
    /**
     * Returns the SQLite row id of the stored row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertItem(item: ShoppingItem): Long

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertMultipleItems(items: List<ShoppingItem>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertCustomCategory(category: CustomCategory)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertSharedList(sharedList: SharedList)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertSavedStore(store: SavedStore)

    @Delete
    suspend fun deleteItem(item: ShoppingItem)

    @Delete
    suspend fun deleteCustomCategory(category: CustomCategory)

    @Delete
    suspend fun deleteSavedStore(store: SavedStore)

    @Update(onConflict = OnConflictStrategy.REPLACE)
    suspend fun updateItem(item: ShoppingItem)

    /**
     * Unchecked items come first, because false sorts as 0, and the newest id comes first within
     * each group. Checking an item therefore moves it below all the unchecked ones.
     */
    @Query("SELECT * FROM shopping_items WHERE date = :date ORDER BY isChecked ASC, id DESC")
    fun getItemsForDate(date: String): Flow<List<ShoppingItem>>

    /**
     * Dates compare as text, which follows calendar order for yyyy-MM-dd strings such as
     * 2026-05-02 after 2026-05-01.
     */
    @Query("SELECT * FROM shopping_items ORDER BY date DESC, isChecked ASC, id DESC")
    fun getAllItems(): Flow<List<ShoppingItem>>

    /**
     * One entry per date that has at least one item, in no set order.
     */
    @Query("SELECT DISTINCT date FROM shopping_items")
    fun getDatesWithItems(): Flow<List<String>>

    @Query("SELECT * FROM shopping_items WHERE date = :sourceDate")
    suspend fun getItemsForDateSync(sourceDate: String): List<ShoppingItem>

    @Query("SELECT * FROM custom_categories ORDER BY name ASC")
    fun getAllCustomCategories(): Flow<List<CustomCategory>>

    /**
     * Emits null while the date has no shared_lists row.
     */
    @Query("SELECT * FROM shared_lists WHERE date = :date LIMIT 1")
    fun getSharedListForDate(date: String): Flow<SharedList?>

    @Query("SELECT * FROM shared_lists WHERE date = :date LIMIT 1")
    suspend fun getSharedListForDateSync(date: String): SharedList?

    @Query("SELECT * FROM saved_stores ORDER BY name ASC")
    fun getAllSavedStores(): Flow<List<SavedStore>>

    @Query("DELETE FROM shopping_items WHERE id = :id")
    suspend fun deleteItemById(id: Long)

    @Query("DELETE FROM shopping_items WHERE date = :date")
    suspend fun deleteItemsForDate(date: String)

    @Query("DELETE FROM shopping_items")
    suspend fun deleteAllItems()
}
