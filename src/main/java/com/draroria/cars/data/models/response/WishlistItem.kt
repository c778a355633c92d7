/*
 * Models one wishlist product parsed from JSON by Gson or LoganSquare; price and cart_qty arrive
 * as strings, so any arithmetic needs a conversion first.
 */
package com.draroria.cars.data.models.response

import com.bluelinelabs.logansquare.annotation.JsonField
import com.bluelinelabs.logansquare.annotation.JsonObject
import com.google.gson.annotations.SerializedName

/**
 * The productId key contains a space, matched literally by both annotations, which must change
 * together; cartQty alone is a var.
 */
@JsonObject
data class WishlistItem(
    @SerializedName("path")
    @JsonField(name = ["path"])
    val path: String? = null,

    @SerializedName("product _id")
    @JsonField(name = ["product _id"])
    val productId: String? = null,

    @SerializedName("price")
    @JsonField(name = ["price"])
    val price: String? = null,

    @SerializedName("title")
    @JsonField(name = ["title"])
    val title: String? = null,

    @SerializedName("status")
    @JsonField(name = ["status"])
    val status: String? = null,

    @SerializedName("cart_qty")
    @JsonField(name = ["cart_qty"])
    var cartQty: String? = null
)
