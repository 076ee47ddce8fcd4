package com.ralvolia.core.barcode.data

import androidx.room.RoomDatabase

import dao.BarcodeDao

/**
 * Room generates the concrete class, and DAO access goes through it.
 */
abstract class BarcodeDatabase : RoomDatabase() {
    abstract fun barcodeDao(): BarcodeDao
}
