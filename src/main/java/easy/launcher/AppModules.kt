/*
 * Koin module of app singletons: one BillingService, one Room database named barcodes, and its
 * BarcodeDao, drawn from that same database.
 */
package easy.launcher

import androidx.room.Room
import com.ralvolia.core.barcode.data.BarcodeDatabase
import com.ralvolia.core.iap.BillingService
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

val appModules = listOf(
    module {
        single { BillingService(androidContext()) }
        single { Room.databaseBuilder(androidContext(), BarcodeDatabase::class.java, "barcodes").build() }
        single { get<BarcodeDatabase>().barcodeDao() }
    }
)
