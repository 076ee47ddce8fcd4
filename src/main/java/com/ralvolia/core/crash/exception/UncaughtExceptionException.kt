package com.ralvolia.core.crash.exception

import androidx.annotation.Keep

/**
 * Wrapper of uncaught exception
 */
@Keep
class UncaughtExceptionException(
    message: String,
    cause: Throwable,
) : RuntimeException(message, cause)
