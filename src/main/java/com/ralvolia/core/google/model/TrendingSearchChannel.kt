/*
 * Maps an RSS channel element onto this class through Simple XML field annotations; strict = false
 * skips unmapped children, a missing title fails parsing, and absent description or items keep
 * their defaults.
 */
package com.ralvolia.core.google.model

import org.simpleframework.xml.Element
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

@Root(name = "channel", strict = false)
data class TrendingSearchChannel @JvmOverloads constructor(
    @field:Element(name = "title")
    var title: String = "",

    @field:Element(name = "description", required = false)
    var description: String = "",

    @field:ElementList(inline = true, required = false)
    var items: ArrayList<TrendingSearchItem> = arrayListOf()
) {
    /**
     * Quotes the string fields, and items prints through each TrendingSearchItem's own toString.
     */
    override fun toString(): String {
        return "TrendingSearchChannel(title='$title', description='$description', items=$items)"
    }
}
