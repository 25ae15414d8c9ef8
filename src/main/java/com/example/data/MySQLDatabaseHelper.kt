/*
 * Keeps user accounts and shared shopping lists in a remote MySQL database over JDBC. Each public
 * suspend function runs on the IO dispatcher, opens its own connection, and closes it in a finally
 * block through closeQuietly. Results come back as Kotlin Result values, with exceptions turned
 * into failures that carry a message. Registration, login and upload call initializeTables first,
 * so the two tables exist before they are used. Shared lists are stored as a JSON array under a
 * random six-character code, and downloading one rebuilds ShoppingItem objects for a date the
 * caller supplies.
 */
package com.example.data

import android.util.Log
import java.security.MessageDigest
import java.sql.Connection
import java.sql.DriverManager
import java.sql.PreparedStatement
import java.sql.ResultSet
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * HOST and URL are read once, when the object is first touched, so changing the system property
 * after that has no effect.
 */
object MySQLDatabaseHelper {
    private const val TAG = "MySQLDatabaseHelper"
    
    // MySQL credentials
    // The system property "mysql.host" replaces the default address
    private val HOST = System.getProperty("mysql.host", "203.0.113.10")
    private const val PORT = "3306"
    private const val DATABASE = "shopingcart"
    private const val USER = "shopingcart"
    private const val PASS = "YOUR_DB_PASSWORD"
    
    // JDBC URL
    private val URL = "jdbc:mysql://$HOST:$PORT/$DATABASE?useSSL=false&connectTimeout=10000&socketTimeout=10000"

    /**
     * Loading the driver class registers it with DriverManager. A missing class is only logged, so
     * the failure shows up later, when getConnection throws inside one of the public functions.
     */
    init {
        try {
            // Load MySQL JDBC Driver
            Class.forName("com.mysql.jdbc.Driver")
        } catch (e: ClassNotFoundException) {
            Log.e(TAG, "MySQL JDBC Driver not found!", e)
        }
    }

    /**
     * Opens a new connection on every call, with no pooling. Whoever calls it must close the
     * connection, which every caller here does through closeQuietly.
     */
    private fun getConnection(): Connection {
        return DriverManager.getConnection(URL, USER, PASS)
    }

    /**
     * Ensure tables users & shared_lists_online are created in the remote MySQL database.
     */
    suspend fun initializeTables(): Boolean = withContext(Dispatchers.IO) {
        // Returns true only if both CREATE statements ran. Because of IF NOT EXISTS, calling it
        // again on every operation leaves existing tables and rows alone.
        var conn: Connection? = null
        try {
            conn = getConnection()
            val stmt = conn.createStatement()
            
            // 1. Users table
            stmt.executeUpdate("""
                CREATE TABLE IF NOT EXISTS users (
                    id INT AUTO_INCREMENT PRIMARY KEY,
                    email VARCHAR(255) UNIQUE NOT NULL,
                    password VARCHAR(255) NOT NULL,
                    created_at TIMESTAMP DEFAULT CURRENT_TIMESTAMP
                )
            """.trimIndent())
            
            // 2. Shared lists table
            stmt.executeUpdate("""
                CREATE TABLE IF NOT EXISTS shared_lists_online (
                    share_code VARCHAR(50) PRIMARY KEY,
                    date VARCHAR(50) NOT NULL,
                    items_json TEXT NOT NULL,
                    created_at TIMESTAMP DEFAULT CURRENT_TIMESTAMP
                )
            """.trimIndent())
            
            Log.d(TAG, "MySQL Database tables initialized successfully")
            true
        } catch (e: Exception) {
            Log.e(TAG, "Error initializing remote MySQL: ${e.message}", e)
            false
        } finally {
            closeQuietly(conn)
        }
    }

    /**
     * Register a new user with e-mail address and password.
     */
    suspend fun registerUser(email: String, passwordRaw: String): Result<String> = withContext(Dispatchers.IO) {
        var conn: Connection? = null
        var pstmt: PreparedStatement? = null
        try {
            // The Boolean from initializeTables is ignored. If the server cannot be reached, the
            // following getConnection throws and the catch block turns that into a failure.
            initializeTables()
            conn = getConnection()
            
            // 1. Check if user already exists
            val checkPstmt = conn.prepareStatement("SELECT id FROM users WHERE email = ? LIMIT 1")
            checkPstmt.setString(1, email.trim().lowercase())
            val rs = checkPstmt.executeQuery()
            if (rs.next()) {
                rs.close()
                checkPstmt.close()
                // The check statement and its result set are closed by hand before returning,
                // because closeQuietly in finally only receives the insert statement.
                return@withContext Result.failure(Exception("Ez a felhasználó már regisztrálva van!"))
            }
            rs.close()
            checkPstmt.close()
            
            // 2. Hash password
            val hashedPassword = hashPassword(passwordRaw)
            
            // 3. Insert user
            pstmt = conn.prepareStatement("INSERT INTO users (email, password) VALUES (?, ?)")
            pstmt.setString(1, email.trim().lowercase())
            pstmt.setString(2, hashedPassword)
            // The UNIQUE constraint on email also rejects a duplicate that slips in between the
            // check and this insert. That error reaches the catch block as a failure.
            pstmt.executeUpdate()
            
            Result.success("Sikeres regisztráció!")
        } catch (e: Exception) {
            Log.e(TAG, "Registration failed", e)
            Result.failure(Exception("Hiba a regisztráció során: ${e.localizedMessage}"))
        } finally {
            closeQuietly(conn, pstmt)
        }
    }

    /**
     * Log in a user with e-mail address and password.
     */
    suspend fun loginUser(email: String, passwordRaw: String): Result<String> = withContext(Dispatchers.IO) {
        var conn: Connection? = null
        var pstmt: PreparedStatement? = null
        var rs: ResultSet? = null
        try {
            initializeTables()
            conn = getConnection()
            // Login never reads the stored hash back. It hashes the input the same way and lets
            // SQL match both e-mail and hash, so a wrong password and an unknown e-mail give the
            // same failure.
            val hashedPassword = hashPassword(passwordRaw)
            
            pstmt = conn.prepareStatement("SELECT email FROM users WHERE email = ? AND password = ? LIMIT 1")
            pstmt.setString(1, email.trim().lowercase())
            pstmt.setString(2, hashedPassword)
            rs = pstmt.executeQuery()
            
            if (rs.next()) {
                val userEmail = rs.getString("email")
                Result.success(userEmail)
            } else {
                Result.failure(Exception("Hibás e-mail cím vagy jelszó!"))
            }
        } catch (e: Exception) {
            Log.e(TAG, "Login failed", e)
            Result.failure(Exception("Hálózati hiba a bejelentkezés során: ${e.localizedMessage}"))
        } finally {
            closeQuietly(conn, pstmt, rs)
        }
    }

    /**
     * Uploads/shares a list of shopping items online in MySQL, returning a 6-character code.
     */
    suspend fun uploadSharedList(dateStr: String, items: List<ShoppingItem>): Result<String> = withContext(Dispatchers.IO) {
        var conn: Connection? = null
        var pstmt: PreparedStatement? = null
        try {
            // First ensure tables exist
            initializeTables()
            
            // Generate a random 6-character code
            val code = generateRandomCode()
            // Only item fields are stored; the item's date is left out, and the date is saved
            // separately in the date column.
            val jsonStr = serializeItems(items)
            
            conn = getConnection()
            pstmt = conn.prepareStatement("INSERT INTO shared_lists_online (share_code, date, items_json) VALUES (?, ?, ?)")
            pstmt.setString(1, code)
            pstmt.setString(2, dateStr)
            pstmt.setString(3, jsonStr)
            // Because share_code is the primary key, a generated code that already exists makes
            // this insert throw, and the caller gets a failure instead of a code.
            pstmt.executeUpdate()
            
            Result.success(code)
        } catch (e: Exception) {
            Log.e(TAG, "Upload shared list failed", e)
            Result.failure(Exception("Nem sikerült feltölteni a listát: ${e.localizedMessage}"))
        } finally {
            closeQuietly(conn, pstmt)
        }
    }

    /**
     * Downloads a shared list of items from MySQL using the provided code.
     */
    suspend fun downloadSharedList(code: String, targetDate: String): Result<List<ShoppingItem>> = withContext(Dispatchers.IO) {
        var conn: Connection? = null
        var pstmt: PreparedStatement? = null
        var rs: ResultSet? = null
        try {
            // This function does not call initializeTables, so a missing table leads to an SQL
            // exception, which is returned as a failure.
            conn = getConnection()
            pstmt = conn.prepareStatement("SELECT items_json FROM shared_lists_online WHERE share_code = ? LIMIT 1")
            // Uppercasing matches generated codes, which use only uppercase letters and digits.
            // Typing "ab3k9z" therefore finds "AB3K9Z".
            pstmt.setString(1, code.trim().uppercase())
            rs = pstmt.executeQuery()
            
            if (rs.next()) {
                val jsonStr = rs.getString("items_json")
                // Every item gets targetDate as its date, because no date is stored inside the
                // JSON.
                val parsedItems = deserializeItems(jsonStr, targetDate)
                Result.success(parsedItems)
            } else {
                Result.failure(Exception("Érvénytelen vagy lejárt megosztási kód!"))
            }
        } catch (e: Exception) {
            Log.e(TAG, "Download shared list failed", e)
            Result.failure(Exception("Sikertelen betöltés: ${e.localizedMessage}"))
        } finally {
            closeQuietly(conn, pstmt, rs)
        }
    }

    /**
     * Hashes password raw string with SHA-256 algorithm
     */
    private fun hashPassword(password: String): String {
        val bytes = password.toByteArray(Charsets.UTF_8)
        val md = MessageDigest.getInstance("SHA-256")
        val digest = md.digest(bytes)
        // Each of the 32 digest bytes is formatted as two lowercase hex digits, with negative
        // bytes wrapped to 0..255 (for example -1 becomes "ff"). This gives a 64-character string.
        return digest.fold("") { str, it -> str + "%02x".format(it) }
    }

    private fun serializeItems(items: List<ShoppingItem>): String {
        val jsonArray = JSONArray()
        for (item in items) {
            val jsonObj = JSONObject()
            jsonObj.put("name", item.name)
            jsonObj.put("quantity", item.quantity)
            jsonObj.put("category", item.category)
            jsonObj.put("isChecked", item.isChecked)
            jsonObj.put("note", item.note)
            // Null price and store are left out entirely. On reading, isNull is true for a missing
            // key, so both come back as null.
            if (item.price != null) jsonObj.put("price", item.price)
            if (item.store != null) jsonObj.put("store", item.store)
            jsonObj.put("hasDepositFee", item.hasDepositFee)
            jsonObj.put("unit", item.unit)
            jsonArray.put(jsonObj)
        }
        return jsonArray.toString()
    }

    /**
     * Fields missing from an object fall back to defaults, except name, which getString requires.
     */
    private fun deserializeItems(jsonStr: String, date: String): List<ShoppingItem> {
        val list = mutableListOf<ShoppingItem>()
        try {
            val jsonArray = JSONArray(jsonStr)
            for (i in 0 until jsonArray.length()) {
                val obj = jsonArray.getJSONObject(i)
                // -1.0 marks a price that could not be read
                val priceVal = if (obj.isNull("price")) null else obj.optDouble("price", -1.0)
                list.add(
                    ShoppingItem(
                        name = obj.getString("name"),
                        quantity = obj.optString("quantity", "1"),
                        category = obj.optString("category", "Egyéb"),
                        isChecked = obj.optBoolean("isChecked", false),
                        date = date,
                        note = obj.optString("note", ""),
                        price = if (priceVal == -1.0) null else priceVal,
                        store = if (obj.isNull("store")) null else obj.optString("store", null),
                        hasDepositFee = obj.optBoolean("hasDepositFee", false),
                        unit = obj.optString("unit", "db")
                    )
                )
            }
        } catch (e: Exception) {
            // A single try wraps the whole loop, so a bad entry stops parsing, and the items read
            // before it are still returned.
            Log.e(TAG, "Error deserializing shared items", e)
        }
        return list
    }

    private fun generateRandomCode(): String {
        // The alphabet has 25 letters and 8 digits, 33 characters in all, so there are 33^6 =
        // 1,291,467,969 possible codes.
        val chars = "ABCDEFGHJKLMNOPQRSTUVWXYZ23456789" // Avoid ambiguous characters like 0, I, 1
        return (1..6)
            .map { chars.random() }
            .joinToString("")
    }

    /**
     * Closes in the reverse order of opening: result set, then statement, then connection. Each
     * close has its own try, so an error closing one still lets the others close.
     */
    private fun closeQuietly(conn: Connection?, stmt: PreparedStatement? = null, rs: ResultSet? = null) {
        try { rs?.close() } catch (e: Exception) {}
        try { stmt?.close() } catch (e: Exception) {}
        try { conn?.close() } catch (e: Exception) {}
    }
}
