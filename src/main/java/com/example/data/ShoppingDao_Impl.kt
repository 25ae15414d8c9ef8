/*
 * Stores and reads shopping items, custom categories, shared lists and saved stores in a Room
 * database, implementing ShoppingDao directly on SQLite statements. The constructor builds one
 * adapter per write. Each adapter pairs a fixed SQL string with a bind step that copies entity
 * fields into numbered placeholders, and the suspend write methods run these adapters inside a
 * write transaction through performSuspending. Read methods come in two kinds: some return a Flow
 * from createFlow, which re-runs the query whenever a named table changes, and others return a
 * one-shot suspend result from a read-only connection. Booleans are stored as the integers 1 and
 * 0, and SQL NULL becomes Kotlin null only for the nullable fields: price, store and imageUrl.
 */
package com.example.data

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

/**
 * Implements ShoppingDao over one RoomDatabase. The adapters built in init hold only SQL text and
 * binding logic. Each method prepares its statements on the connection that performSuspending or
 * createFlow hands it, then closes them.
 */
@Suppress("UNCHECKED_CAST", "LocalVariableName")
public class ShoppingDao_Impl(
  __db: RoomDatabase,
) : ShoppingDao {
  /**
   * The database handle that every method passes to performSuspending or createFlow. It is set
   * once in init and never reassigned.
   */
  private val __db: RoomDatabase

  /**
   * Used only by insertItem, whose insertAndReturnId gives back the row id of the written row. A
   * caller that passed id 0 learns from it the id SQLite chose.
   */
  private val __insertAdapterOfShoppingItem: EntityInsertAdapter<ShoppingItem>

  /**
   * Has the same SQL and binding as __insertAdapterOfShoppingItem but serves only the list form in
   * insertMultipleItems. A change to the shopping_items columns has to be repeated here, in the
   * update adapter and in the three row mappers below.
   */
  private val __insertAdapterOfShoppingItem_1: EntityInsertAdapter<ShoppingItem>

  private val __insertAdapterOfCustomCategory: EntityInsertAdapter<CustomCategory>

  private val __insertAdapterOfSharedList: EntityInsertAdapter<SharedList>

  private val __insertAdapterOfSavedStore: EntityInsertAdapter<SavedStore>

  /**
   * Delete adapters match on one key column alone. For items only entity.id is bound, and the
   * other fields of the passed item are ignored.
   */
  private val __deleteAdapterOfShoppingItem: EntityDeleteOrUpdateAdapter<ShoppingItem>

  /**
   * Keyed by name, so deleting a CustomCategory removes the row with that name whatever its emoji,
   * color or image.
   */
  private val __deleteAdapterOfCustomCategory: EntityDeleteOrUpdateAdapter<CustomCategory>

  private val __deleteAdapterOfSavedStore: EntityDeleteOrUpdateAdapter<SavedStore>

  /**
   * Writes every column of the item, including id, into the row whose id equals item.id.
   */
  private val __updateAdapterOfShoppingItem: EntityDeleteOrUpdateAdapter<ShoppingItem>
  init {
    // The adapters assigned below never touch the database themselves. They only supply SQL and
    // bind values when a method calls them with a connection.
    this.__db = __db
    this.__insertAdapterOfShoppingItem = object : EntityInsertAdapter<ShoppingItem>() {
      // nullif(?, 0) turns a bound id of 0 into NULL. For an INTEGER PRIMARY KEY column, SQLite
      // then picks a fresh id. A nonzero id such as 7 is kept as given, and OR REPLACE overwrites
      // an existing row 7 instead of failing on the clash.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `shopping_items` (`id`,`name`,`quantity`,`category`,`isChecked`,`date`,`note`,`price`,`store`,`hasDepositFee`,`unit`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)"

      // Placeholder numbers follow the column list in the SQL. Booleans go in as 1 or 0, and price
      // and store bind SQL NULL when absent. For example, price null with store "Corner" binds
      // NULL at 8 and "Corner" at 9.
      protected override fun bind(statement: SQLiteStatement, entity: ShoppingItem) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.name)
        statement.bindText(3, entity.quantity)
        statement.bindText(4, entity.category)
        // SQLite has no boolean type, so isChecked is stored as 1 or 0. The readers below turn it
        // back with != 0.
        val _tmp: Int = if (entity.isChecked) 1 else 0
        statement.bindLong(5, _tmp.toLong())
        statement.bindText(6, entity.date)
        statement.bindText(7, entity.note)
        // The local holds a single read of the property, which the null check and the bind both
        // use.
        val _tmpPrice: Double? = entity.price
        if (_tmpPrice == null) {
          statement.bindNull(8)
        } else {
          statement.bindDouble(8, _tmpPrice)
        }
        val _tmpStore: String? = entity.store
        if (_tmpStore == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, _tmpStore)
        }
        val _tmp_1: Int = if (entity.hasDepositFee) 1 else 0
        statement.bindLong(10, _tmp_1.toLong())
        statement.bindText(11, entity.unit)
      }
    }
    this.__insertAdapterOfShoppingItem_1 = object : EntityInsertAdapter<ShoppingItem>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `shopping_items` (`id`,`name`,`quantity`,`category`,`isChecked`,`date`,`note`,`price`,`store`,`hasDepositFee`,`unit`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)"

      // Binding is field-for-field the same as in the single-item adapter, so an item stored
      // through a list insert looks exactly like one stored alone.
      protected override fun bind(statement: SQLiteStatement, entity: ShoppingItem) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.name)
        statement.bindText(3, entity.quantity)
        statement.bindText(4, entity.category)
        val _tmp: Int = if (entity.isChecked) 1 else 0
        statement.bindLong(5, _tmp.toLong())
        statement.bindText(6, entity.date)
        statement.bindText(7, entity.note)
        val _tmpPrice: Double? = entity.price
        if (_tmpPrice == null) {
          statement.bindNull(8)
        } else {
          statement.bindDouble(8, _tmpPrice)
        }
        val _tmpStore: String? = entity.store
        if (_tmpStore == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, _tmpStore)
        }
        val _tmp_1: Int = if (entity.hasDepositFee) 1 else 0
        statement.bindLong(10, _tmp_1.toLong())
        statement.bindText(11, entity.unit)
      }
    }
    // With OR REPLACE, a new row that clashes with an existing one on a primary key or unique
    // column deletes the old row instead of raising an error.
    this.__insertAdapterOfCustomCategory = object : EntityInsertAdapter<CustomCategory>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `custom_categories` (`name`,`emoji`,`colorHex`,`imageUrl`) VALUES (?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: CustomCategory) {
        statement.bindText(1, entity.name)
        statement.bindText(2, entity.emoji)
        statement.bindText(3, entity.colorHex)
        // imageUrl is the only optional category field. When it is null, SQL NULL is bound at
        // position 4.
        val _tmpImageUrl: String? = entity.imageUrl
        if (_tmpImageUrl == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpImageUrl)
        }
      }
    }
    this.__insertAdapterOfSharedList = object : EntityInsertAdapter<SharedList>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `shared_lists` (`date`,`isShared`,`shareCode`,`collaborators`) VALUES (?,?,?,?)"

      // No field here is nullable, so all four placeholders always get a value. isShared is stored
      // as 1 or 0.
      protected override fun bind(statement: SQLiteStatement, entity: SharedList) {
        statement.bindText(1, entity.date)
        val _tmp: Int = if (entity.isShared) 1 else 0
        statement.bindLong(2, _tmp.toLong())
        statement.bindText(3, entity.shareCode)
        statement.bindText(4, entity.collaborators)
      }
    }
    this.__insertAdapterOfSavedStore = object : EntityInsertAdapter<SavedStore>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `saved_stores` (`name`) VALUES (?)"

      // saved_stores has a single column, so a store is nothing more than its name.
      protected override fun bind(statement: SQLiteStatement, entity: SavedStore) {
        statement.bindText(1, entity.name)
      }
    }
    this.__deleteAdapterOfShoppingItem = object : EntityDeleteOrUpdateAdapter<ShoppingItem>() {
      protected override fun createQuery(): String =
          "DELETE FROM `shopping_items` WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: ShoppingItem) {
        statement.bindLong(1, entity.id)
      }
    }
    this.__deleteAdapterOfCustomCategory = object : EntityDeleteOrUpdateAdapter<CustomCategory>()
        {
      protected override fun createQuery(): String =
          "DELETE FROM `custom_categories` WHERE `name` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: CustomCategory) {
        statement.bindText(1, entity.name)
      }
    }
    this.__deleteAdapterOfSavedStore = object : EntityDeleteOrUpdateAdapter<SavedStore>() {
      protected override fun createQuery(): String =
          "DELETE FROM `saved_stores` WHERE `name` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: SavedStore) {
        statement.bindText(1, entity.name)
      }
    }
    // With UPDATE OR REPLACE, if the new values clash with a different row on a unique constraint,
    // SQLite deletes that other row rather than aborting the update.
    this.__updateAdapterOfShoppingItem = object : EntityDeleteOrUpdateAdapter<ShoppingItem>() {
      protected override fun createQuery(): String =
          "UPDATE OR REPLACE `shopping_items` SET `id` = ?,`name` = ?,`quantity` = ?,`category` = ?,`isChecked` = ?,`date` = ?,`note` = ?,`price` = ?,`store` = ?,`hasDepositFee` = ?,`unit` = ? WHERE `id` = ?"

      // Parameters 1 to 11 are the SET values in column order, and parameter 12 is the WHERE id,
      // so id is bound twice. For an item with id 5 both slots get 5 and the row keeps its id. If
      // no row has that id, nothing changes.
      protected override fun bind(statement: SQLiteStatement, entity: ShoppingItem) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.name)
        statement.bindText(3, entity.quantity)
        statement.bindText(4, entity.category)
        val _tmp: Int = if (entity.isChecked) 1 else 0
        statement.bindLong(5, _tmp.toLong())
        statement.bindText(6, entity.date)
        statement.bindText(7, entity.note)
        val _tmpPrice: Double? = entity.price
        if (_tmpPrice == null) {
          statement.bindNull(8)
        } else {
          statement.bindDouble(8, _tmpPrice)
        }
        val _tmpStore: String? = entity.store
        if (_tmpStore == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, _tmpStore)
        }
        val _tmp_1: Int = if (entity.hasDepositFee) 1 else 0
        statement.bindLong(10, _tmp_1.toLong())
        statement.bindText(11, entity.unit)
        // The WHERE slot. A parameter left unbound stays NULL, and "id = NULL" matches no row, so
        // the update would silently do nothing.
        statement.bindLong(12, entity.id)
      }
    }
  }

  /**
   * Runs as a write (read-only false) inside a transaction (true). It returns the row id SQLite
   * reports for the inserted row, which is the newly assigned id when item.id was 0.
   */
  public override suspend fun insertItem(item: ShoppingItem): Long = performSuspending(__db, false,
      true) { _connection ->
    val _result: Long = __insertAdapterOfShoppingItem.insertAndReturnId(_connection, item)
    _result
  }

  /**
   * Writes the whole list in one transaction. If any row fails, the exception rolls the
   * transaction back, so none of the list is kept. An empty list writes nothing.
   */
  public override suspend fun insertMultipleItems(items: List<ShoppingItem>): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfShoppingItem_1.insert(_connection, items)
  }

  /**
   * Follows the same write-transaction pattern as the other inserts. Nothing is returned, so a
   * caller cannot tell a fresh insert from a replacement.
   */
  public override suspend fun insertCustomCategory(category: CustomCategory): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfCustomCategory.insert(_connection, category)
  }

  public override suspend fun insertSharedList(sharedList: SharedList): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfSharedList.insert(_connection, sharedList)
  }

  public override suspend fun insertSavedStore(store: SavedStore): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfSavedStore.insert(_connection, store)
  }

  /**
   * Removes at most the row whose id equals item.id. Deleting an item that is not stored is not an
   * error.
   */
  public override suspend fun deleteItem(item: ShoppingItem): Unit = performSuspending(__db, false,
      true) { _connection ->
    __deleteAdapterOfShoppingItem.handle(_connection, item)
  }

  public override suspend fun deleteCustomCategory(category: CustomCategory): Unit =
      performSuspending(__db, false, true) { _connection ->
    __deleteAdapterOfCustomCategory.handle(_connection, category)
  }

  public override suspend fun deleteSavedStore(store: SavedStore): Unit = performSuspending(__db,
      false, true) { _connection ->
    __deleteAdapterOfSavedStore.handle(_connection, store)
  }

  /**
   * After the transaction commits, flows that watch shopping_items run their query again and emit
   * the updated row.
   */
  public override suspend fun updateItem(item: ShoppingItem): Unit = performSuspending(__db, false,
      true) { _connection ->
    __updateAdapterOfShoppingItem.handle(_connection, item)
  }

  /**
   * Emits the items of one date and queries again whenever shopping_items changes. Unchecked items
   * (isChecked 0) come first, and within each group higher ids come first. For example, 3
   * unchecked, 5 checked and 4 unchecked are emitted as 4, 3, 5.
   */
  public override fun getItemsForDate(date: String): Flow<List<ShoppingItem>> {
    val _sql: String = "SELECT * FROM shopping_items WHERE date = ? ORDER BY isChecked ASC, id DESC"
    // The false runs the query outside a transaction. The table array decides when the flow
    // re-runs, so a query that also read another table would need that table listed here.
    return createFlow(__db, false, arrayOf("shopping_items")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      // The finally closes the statement even when binding, a missing column or a row conversion
      // throws.
      try {
        // SQLite numbers placeholders from 1.
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, date)
        // Column positions are looked up by name once per run, before stepping, because SELECT *
        // gives no fixed order. A renamed or dropped column makes this throw instead of misreading
        // data.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfQuantity: Int = getColumnIndexOrThrow(_stmt, "quantity")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfIsChecked: Int = getColumnIndexOrThrow(_stmt, "isChecked")
        val _columnIndexOfDate: Int = getColumnIndexOrThrow(_stmt, "date")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfPrice: Int = getColumnIndexOrThrow(_stmt, "price")
        val _columnIndexOfStore: Int = getColumnIndexOrThrow(_stmt, "store")
        val _columnIndexOfHasDepositFee: Int = getColumnIndexOrThrow(_stmt, "hasDepositFee")
        val _columnIndexOfUnit: Int = getColumnIndexOrThrow(_stmt, "unit")
        val _result: MutableList<ShoppingItem> = mutableListOf()
        // step() returns true while a row is available, so a date with no items yields an empty
        // list, not null.
        while (_stmt.step()) {
          val _item: ShoppingItem
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpQuantity: String
          _tmpQuantity = _stmt.getText(_columnIndexOfQuantity)
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          val _tmpIsChecked: Boolean
          val _tmp: Int
          // Any nonzero stored value reads as true: 1 gives true and 0 gives false.
          _tmp = _stmt.getLong(_columnIndexOfIsChecked).toInt()
          _tmpIsChecked = _tmp != 0
          val _tmpDate: String
          _tmpDate = _stmt.getText(_columnIndexOfDate)
          val _tmpNote: String
          _tmpNote = _stmt.getText(_columnIndexOfNote)
          // isNull is checked before reading so that a stored NULL becomes Kotlin null rather than
          // the 0.0 SQLite returns when a NULL is read as a double.
          val _tmpPrice: Double?
          if (_stmt.isNull(_columnIndexOfPrice)) {
            _tmpPrice = null
          } else {
            _tmpPrice = _stmt.getDouble(_columnIndexOfPrice)
          }
          val _tmpStore: String?
          if (_stmt.isNull(_columnIndexOfStore)) {
            _tmpStore = null
          } else {
            _tmpStore = _stmt.getText(_columnIndexOfStore)
          }
          val _tmpHasDepositFee: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfHasDepositFee).toInt()
          _tmpHasDepositFee = _tmp_1 != 0
          val _tmpUnit: String
          _tmpUnit = _stmt.getText(_columnIndexOfUnit)
          // Arguments are positional and must follow ShoppingItem's constructor order. Swapping
          // two of the String fields would still compile but would mix up the data.
          _item =
              ShoppingItem(_tmpId,_tmpName,_tmpQuantity,_tmpCategory,_tmpIsChecked,_tmpDate,_tmpNote,_tmpPrice,_tmpStore,_tmpHasDepositFee,_tmpUnit)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Reads the whole table with the largest date first. date is compared as text, so this order is
   * chronological only if the stored format sorts that way. Within a date, the same
   * unchecked-first, id-descending order as getItemsForDate applies.
   */
  public override fun getAllItems(): Flow<List<ShoppingItem>> {
    val _sql: String = "SELECT * FROM shopping_items ORDER BY date DESC, isChecked ASC, id DESC"
    return createFlow(__db, false, arrayOf("shopping_items")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfQuantity: Int = getColumnIndexOrThrow(_stmt, "quantity")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfIsChecked: Int = getColumnIndexOrThrow(_stmt, "isChecked")
        val _columnIndexOfDate: Int = getColumnIndexOrThrow(_stmt, "date")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfPrice: Int = getColumnIndexOrThrow(_stmt, "price")
        val _columnIndexOfStore: Int = getColumnIndexOrThrow(_stmt, "store")
        val _columnIndexOfHasDepositFee: Int = getColumnIndexOrThrow(_stmt, "hasDepositFee")
        val _columnIndexOfUnit: Int = getColumnIndexOrThrow(_stmt, "unit")
        val _result: MutableList<ShoppingItem> = mutableListOf()
        // The row mapping is the same as in getItemsForDate. Keep the two in step when a column
        // changes.
        while (_stmt.step()) {
          val _item: ShoppingItem
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpQuantity: String
          _tmpQuantity = _stmt.getText(_columnIndexOfQuantity)
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          val _tmpIsChecked: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsChecked).toInt()
          _tmpIsChecked = _tmp != 0
          val _tmpDate: String
          _tmpDate = _stmt.getText(_columnIndexOfDate)
          val _tmpNote: String
          _tmpNote = _stmt.getText(_columnIndexOfNote)
          val _tmpPrice: Double?
          if (_stmt.isNull(_columnIndexOfPrice)) {
            _tmpPrice = null
          } else {
            _tmpPrice = _stmt.getDouble(_columnIndexOfPrice)
          }
          val _tmpStore: String?
          if (_stmt.isNull(_columnIndexOfStore)) {
            _tmpStore = null
          } else {
            _tmpStore = _stmt.getText(_columnIndexOfStore)
          }
          val _tmpHasDepositFee: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfHasDepositFee).toInt()
          _tmpHasDepositFee = _tmp_1 != 0
          val _tmpUnit: String
          _tmpUnit = _stmt.getText(_columnIndexOfUnit)
          _item =
              ShoppingItem(_tmpId,_tmpName,_tmpQuantity,_tmpCategory,_tmpIsChecked,_tmpDate,_tmpNote,_tmpPrice,_tmpStore,_tmpHasDepositFee,_tmpUnit)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns each stored date once, in no guaranteed order since there is no ORDER BY. The flow
   * emits again whenever shopping_items changes, so a date drops out once its last item is
   * deleted.
   */
  public override fun getDatesWithItems(): Flow<List<String>> {
    val _sql: String = "SELECT DISTINCT date FROM shopping_items"
    return createFlow(__db, false, arrayOf("shopping_items")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: MutableList<String> = mutableListOf()
        while (_stmt.step()) {
          val _item: String
          // Index 0, because the query selects a single column.
          _item = _stmt.getText(0)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * A one-shot read instead of a Flow: true and false mean a read-only connection with no
   * transaction. With no ORDER BY, rows come in whatever order SQLite returns them. An unknown
   * date yields an empty list.
   */
  public override suspend fun getItemsForDateSync(sourceDate: String): List<ShoppingItem> {
    val _sql: String = "SELECT * FROM shopping_items WHERE date = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, sourceDate)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfQuantity: Int = getColumnIndexOrThrow(_stmt, "quantity")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfIsChecked: Int = getColumnIndexOrThrow(_stmt, "isChecked")
        val _columnIndexOfDate: Int = getColumnIndexOrThrow(_stmt, "date")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfPrice: Int = getColumnIndexOrThrow(_stmt, "price")
        val _columnIndexOfStore: Int = getColumnIndexOrThrow(_stmt, "store")
        val _columnIndexOfHasDepositFee: Int = getColumnIndexOrThrow(_stmt, "hasDepositFee")
        val _columnIndexOfUnit: Int = getColumnIndexOrThrow(_stmt, "unit")
        val _result: MutableList<ShoppingItem> = mutableListOf()
        while (_stmt.step()) {
          val _item: ShoppingItem
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpQuantity: String
          _tmpQuantity = _stmt.getText(_columnIndexOfQuantity)
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          val _tmpIsChecked: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsChecked).toInt()
          _tmpIsChecked = _tmp != 0
          val _tmpDate: String
          _tmpDate = _stmt.getText(_columnIndexOfDate)
          val _tmpNote: String
          _tmpNote = _stmt.getText(_columnIndexOfNote)
          val _tmpPrice: Double?
          if (_stmt.isNull(_columnIndexOfPrice)) {
            _tmpPrice = null
          } else {
            _tmpPrice = _stmt.getDouble(_columnIndexOfPrice)
          }
          val _tmpStore: String?
          if (_stmt.isNull(_columnIndexOfStore)) {
            _tmpStore = null
          } else {
            _tmpStore = _stmt.getText(_columnIndexOfStore)
          }
          val _tmpHasDepositFee: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfHasDepositFee).toInt()
          _tmpHasDepositFee = _tmp_1 != 0
          val _tmpUnit: String
          _tmpUnit = _stmt.getText(_columnIndexOfUnit)
          _item =
              ShoppingItem(_tmpId,_tmpName,_tmpQuantity,_tmpCategory,_tmpIsChecked,_tmpDate,_tmpNote,_tmpPrice,_tmpStore,_tmpHasDepositFee,_tmpUnit)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Sorted by name with SQLite's default BINARY collation unless the column declares another, so
   * uppercase sorts before lowercase. For example, "Zucchini" comes before "apples".
   */
  public override fun getAllCustomCategories(): Flow<List<CustomCategory>> {
    val _sql: String = "SELECT * FROM custom_categories ORDER BY name ASC"
    return createFlow(__db, false, arrayOf("custom_categories")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfEmoji: Int = getColumnIndexOrThrow(_stmt, "emoji")
        val _columnIndexOfColorHex: Int = getColumnIndexOrThrow(_stmt, "colorHex")
        val _columnIndexOfImageUrl: Int = getColumnIndexOrThrow(_stmt, "imageUrl")
        val _result: MutableList<CustomCategory> = mutableListOf()
        while (_stmt.step()) {
          val _item: CustomCategory
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpEmoji: String
          _tmpEmoji = _stmt.getText(_columnIndexOfEmoji)
          val _tmpColorHex: String
          _tmpColorHex = _stmt.getText(_columnIndexOfColorHex)
          val _tmpImageUrl: String?
          if (_stmt.isNull(_columnIndexOfImageUrl)) {
            _tmpImageUrl = null
          } else {
            _tmpImageUrl = _stmt.getText(_columnIndexOfImageUrl)
          }
          _item = CustomCategory(_tmpName,_tmpEmoji,_tmpColorHex,_tmpImageUrl)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Reads at most one shared list per date. If several rows had the same date, LIMIT 1 without
   * ORDER BY would return any one of them. Emits null when none exists, and emits again whenever
   * shared_lists changes.
   */
  public override fun getSharedListForDate(date: String): Flow<SharedList?> {
    val _sql: String = "SELECT * FROM shared_lists WHERE date = ? LIMIT 1"
    return createFlow(__db, false, arrayOf("shared_lists")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, date)
        val _columnIndexOfDate: Int = getColumnIndexOrThrow(_stmt, "date")
        val _columnIndexOfIsShared: Int = getColumnIndexOrThrow(_stmt, "isShared")
        val _columnIndexOfShareCode: Int = getColumnIndexOrThrow(_stmt, "shareCode")
        val _columnIndexOfCollaborators: Int = getColumnIndexOrThrow(_stmt, "collaborators")
        val _result: SharedList?
        if (_stmt.step()) {
          val _tmpDate: String
          _tmpDate = _stmt.getText(_columnIndexOfDate)
          val _tmpIsShared: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsShared).toInt()
          _tmpIsShared = _tmp != 0
          val _tmpShareCode: String
          _tmpShareCode = _stmt.getText(_columnIndexOfShareCode)
          val _tmpCollaborators: String
          _tmpCollaborators = _stmt.getText(_columnIndexOfCollaborators)
          _result = SharedList(_tmpDate,_tmpIsShared,_tmpShareCode,_tmpCollaborators)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Runs the same query as getSharedListForDate, but reads once on a read-only connection, for
   * callers that need the current value rather than a stream of updates.
   */
  public override suspend fun getSharedListForDateSync(date: String): SharedList? {
    val _sql: String = "SELECT * FROM shared_lists WHERE date = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, date)
        val _columnIndexOfDate: Int = getColumnIndexOrThrow(_stmt, "date")
        val _columnIndexOfIsShared: Int = getColumnIndexOrThrow(_stmt, "isShared")
        val _columnIndexOfShareCode: Int = getColumnIndexOrThrow(_stmt, "shareCode")
        val _columnIndexOfCollaborators: Int = getColumnIndexOrThrow(_stmt, "collaborators")
        val _result: SharedList?
        if (_stmt.step()) {
          val _tmpDate: String
          _tmpDate = _stmt.getText(_columnIndexOfDate)
          val _tmpIsShared: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsShared).toInt()
          _tmpIsShared = _tmp != 0
          val _tmpShareCode: String
          _tmpShareCode = _stmt.getText(_columnIndexOfShareCode)
          val _tmpCollaborators: String
          _tmpCollaborators = _stmt.getText(_columnIndexOfCollaborators)
          _result = SharedList(_tmpDate,_tmpIsShared,_tmpShareCode,_tmpCollaborators)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Store names in ascending order. The flow emits again on every change to saved_stores.
   */
  public override fun getAllSavedStores(): Flow<List<SavedStore>> {
    val _sql: String = "SELECT * FROM saved_stores ORDER BY name ASC"
    return createFlow(__db, false, arrayOf("saved_stores")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _result: MutableList<SavedStore> = mutableListOf()
        while (_stmt.step()) {
          val _item: SavedStore
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          _item = SavedStore(_tmpName)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Runs a raw DELETE by id in a write transaction. Unlike deleteItem, it needs only the id, not a
   * full item. No row count is returned, so an id that does not exist is deleted silently.
   */
  public override suspend fun deleteItemById(id: Long): Unit = performSuspending(__db, false, true)
      { _connection ->
    val _sql: String = "DELETE FROM shopping_items WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, id)
      // A single step executes the DELETE. It produces no rows, so the return value is ignored.
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Removes every item stored under that date in one statement. Rows in shared_lists for that date
   * are left as they are.
   */
  public override suspend fun deleteItemsForDate(date: String): Unit = performSuspending(__db,
      false, true) { _connection ->
    val _sql: String = "DELETE FROM shopping_items WHERE date = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, date)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Empties shopping_items, after which every flow on that table emits an empty list. The other
   * tables keep their rows.
   */
  public override suspend fun deleteAllItems(): Unit = performSuspending(__db, false, true) {
      _connection ->
    val _sql: String = "DELETE FROM shopping_items"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Empty because every column maps to a Long, Double or String, or to a Boolean stored as 0 or 1,
   * so no type converter is needed.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
