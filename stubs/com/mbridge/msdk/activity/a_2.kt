// Stand-in for an obfuscated class of an ad SDK that is not served: m() gives a new mutable map
// for an event's parameters.
package com.mbridge.msdk.activity

@Suppress("ClassName")
object a_2 {
    @JvmStatic
    fun m(tracker: Any?): MutableMap<String, Any?> = LinkedHashMap()
}
