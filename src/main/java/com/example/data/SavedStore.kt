/*
 * Room row of a saved store, whose name alone is its primary key.
 */
package com.example.data

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "saved_stores")
data class SavedStore(
    @PrimaryKey val name: String
)
