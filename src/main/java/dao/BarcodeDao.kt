/*
 * Room DAO for the barcodes table: insert returns the new row id, and getAll lists rows in id
 * order.
 */
package dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.ralvolia.core.barcode.data.Barcode

@Dao
interface BarcodeDao {
    @Insert
    fun insert(barcode: Barcode): Long

    @Query("SELECT * FROM barcodes ORDER BY id")
    fun getAll(): List<Barcode>
}
