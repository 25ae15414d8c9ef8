/*
 * Room row of a custom category, keyed by its name; the image URL may be null.
 */
package com.example.data

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "custom_categories")
data class CustomCategory(
    @PrimaryKey val name: String,
    val emoji: String,
    val colorHex: String,
    val imageUrl: String? = null
)
