package com.ralvolia.core.crash.exception

import androidx.annotation.Keep

/**
 * Wrapper of multiple raised exceptions
 */
@Keep
class MultipleExceptionsException(
    message: String,
    cause: Throwable? = null,
) : RuntimeException(message, cause)
