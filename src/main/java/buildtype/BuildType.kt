package buildtype

import android.content.Context
import easy.launcher.BuildConfig
import utils.isDebuggable

/** A debug build is debuggable; the other two are named by the build's type. */
fun Context.isDebugOrDebugLoggerOrAlphaBuildType(): Boolean =
    isDebuggable(this) || BuildConfig.BUILD_TYPE == "debugLogger" || BuildConfig.BUILD_TYPE == "alpha"
