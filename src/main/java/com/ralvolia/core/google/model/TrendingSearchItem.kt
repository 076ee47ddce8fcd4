/*
 * Maps one RSS item element onto a data class through Simple XML field annotations. Title, link,
 * pubDate and ht-prefixed approx_traffic are required, so an item lacking any of them fails the
 * parse. Description and the ht picture fields are optional: description then stays empty and the
 * picture fields stay null.
 */
package com.ralvolia.core.google.model

import org.simpleframework.xml.Element
import org.simpleframework.xml.Namespace
import org.simpleframework.xml.Root

@Root(name = "item", strict = false)
data class TrendingSearchItem @JvmOverloads constructor(
    @field:Element(name = "title")
    var title: String = "",

    @field:Element(name = "description", required = false)
    var description: String = "",

    @field:Element(name = "link")
    var link: String = "",

    @field:Element(name = "pubDate")
    var publishDate: String = "",

    @field:Element(name = "approx_traffic")
    @field:Namespace(prefix = "ht")
    var approxTraffic: String = "",

    @field:Element(name = "picture", required = false)
    @field:Namespace(prefix = "ht")
    var picture: String? = null,

    @field:Element(name = "picture_source", required = false)
    @field:Namespace(prefix = "ht")
    var pictureSource: String? = null
) {
    /**
     * Prints approxTraffic last even though it is declared before picture, and a null picture
     * appears as the word null inside quotes.
     */
    override fun toString(): String {
        return "TrendingSearchItem(title='$title', description='$description', link='$link', publishDate='$publishDate', picture='$picture', pictureSource='$pictureSource', approxTraffic='$approxTraffic')"
    }
}
