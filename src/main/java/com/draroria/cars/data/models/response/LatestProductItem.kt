/*
 * Describes one product of the latest-products list: path, price, productId and title are
 * read-only, while fav, rating and cartQty are var and can change after parsing.
 */
package com.draroria.cars.data.models.response

import com.bluelinelabs.logansquare.annotation.JsonField
import com.bluelinelabs.logansquare.annotation.JsonObject
import com.google.gson.annotations.SerializedName

/**
 * Price, rating and cartQty are Strings that need parsing for arithmetic; equality and hashCode
 * include the var fields, so changing one changes hash-based lookups.
 */
@JsonObject
data class LatestProductItem(
    @field:SerializedName("path")
    @JsonField(name = ["path"])
    val path: String? = null,

    @field:SerializedName("price")
    @JsonField(name = ["price"])
    val price: String? = null,

    @field:SerializedName("product_id")
    @JsonField(name = ["product_id"])
    val productId: String? = null,

    @field:SerializedName("title")
    @JsonField(name = ["title"])
    val title: String? = null,

        @field:SerializedName("favorite")
        @JsonField(name = ["favorite"])
        var fav: Boolean? = null,
        @field:SerializedName("rating")
        @JsonField(name = ["rating"])
        var rating: String? = null,
        @field:SerializedName("cart_qty")
        @JsonField(name = ["cart_qty"])
        var cartQty: String? = null
)
