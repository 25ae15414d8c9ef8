package com.example.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One row per date: sharing a date again replaces its row.
 */
@Entity(tableName = "shared_lists")
data class SharedList(
    @PrimaryKey val date: String,
    val isShared: Boolean,
    val shareCode: String,
    val collaborators: String
)
