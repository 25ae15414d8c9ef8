/*
 * Gives Room what it needs to open the database: the SQL that creates the four tables and Room's
 * bookkeeping table, the list of tables whose changes wake Flow queries, and the single DAO. Room
 * calls createOpenDelegate and createInvalidationTracker while opening. The open callback then
 * starts change tracking, and shoppingDao hands out one DAO made on first use.
 */
package com.example.data

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import kotlin.Lazy
import kotlin.reflect.KClass

/**
 * Written in the shape of Room's generated database class, which Room.databaseBuilder finds by
 * name. The tables match the entities and the SQL of ShoppingDao_Impl.
 */
@Suppress("UNCHECKED_CAST", "LocalVariableName")
public class ShoppingDatabase_Impl : ShoppingDatabase() {
  /**
   * Built on first use and then reused. Kotlin's default lazy is synchronized, so concurrent first
   * calls still get one DAO.
   */
  private val _shoppingDao: Lazy<ShoppingDao> = lazy {
    ShoppingDao_Impl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // Version 1 and this identity hash must agree with the hash written into room_master_table
    // below. If a stored hash differs, Room refuses the file as a changed schema without a version
    // bump.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(1,
        "8fb837a0570c898312bf563f07a6ad76", "8fb837a0570c898312bf563f07a6ad76") {
      public override fun createAllTables(connection: SQLiteConnection) {
        // Column names and nullability follow ShoppingItem. Price and store are the only nullable
        // columns, and the Boolean fields are stored as INTEGER 0 or 1.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `shopping_items` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `quantity` TEXT NOT NULL, `category` TEXT NOT NULL, `isChecked` INTEGER NOT NULL, `date` TEXT NOT NULL, `note` TEXT NOT NULL, `price` REAL, `store` TEXT, `hasDepositFee` INTEGER NOT NULL, `unit` TEXT NOT NULL)")
        // The name and date primary keys are what let REPLACE inserts overwrite a category or
        // shared list with the same name or date.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `custom_categories` (`name` TEXT NOT NULL, `emoji` TEXT NOT NULL, `colorHex` TEXT NOT NULL, `imageUrl` TEXT, PRIMARY KEY(`name`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `shared_lists` (`date` TEXT NOT NULL, `isShared` INTEGER NOT NULL, `shareCode` TEXT NOT NULL, `collaborators` TEXT NOT NULL, PRIMARY KEY(`date`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `saved_stores` (`name` TEXT NOT NULL, PRIMARY KEY(`name`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '8fb837a0570c898312bf563f07a6ad76')")
      }

      // Drops only the four data tables; room_master_table stays.
      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `shopping_items`")
        connection.execSQL("DROP TABLE IF EXISTS `custom_categories`")
        connection.execSQL("DROP TABLE IF EXISTS `shared_lists`")
        connection.execSQL("DROP TABLE IF EXISTS `saved_stores`")
      }

      public override fun onCreate(connection: SQLiteConnection) {
      }

      // Without this, the DAO's Flow queries would not emit again after writes.
      public override fun onOpen(connection: SQLiteConnection) {
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      // Version 1 is the only schema, so there is nothing older to compare against.
      public override fun onValidateSchema(connection: SQLiteConnection):
          RoomOpenDelegate.ValidationResult = RoomOpenDelegate.ValidationResult(true, null)
    }
    return _openDelegate
  }

  /**
   * Only the tables named here are watched, and there are no shadow or view tables to map.
   */
  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "shopping_items",
        "custom_categories", "shared_lists", "saved_stores")
  }

  /**
   * Empties the four data tables but not room_master_table, so the stored identity hash still
   * matches on the next open.
   */
  public override fun clearAllTables() {
    super.performClear(false, "shopping_items", "custom_categories", "shared_lists",
        "saved_stores")
  }

  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(ShoppingDao::class, ShoppingDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  public override
      fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>):
      List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  public override fun shoppingDao(): ShoppingDao = _shoppingDao.value
}
