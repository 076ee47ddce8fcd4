/*
 * Opens the private launcher preferences file.
 */
package com.ralvolia.core.config.extensions

import android.content.Context
import android.content.SharedPreferences

fun Context.launcherDataStore(): SharedPreferences = getSharedPreferences("launcher", Context.MODE_PRIVATE)
