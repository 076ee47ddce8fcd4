/*
 * Room database at schema version 1 holding the Barcode entity, reached through BarcodeDao.
 */
package com.ralvolia.core.barcode.data

import androidx.room.Database
import androidx.room.RoomDatabase

import dao.BarcodeDao

@Database(entities = [Barcode::class], version = 1, exportSchema = false)
abstract class BarcodeDatabase : RoomDatabase() {
    abstract fun barcodeDao(): BarcodeDao
}
