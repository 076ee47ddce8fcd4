package com.ralvolia.core.barcode.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/** A scanned barcode: its value and format (such as QR_CODE or EAN_13). */
@Entity(tableName = "barcodes")
data class Barcode(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val value: String,
    val format: String,
)
