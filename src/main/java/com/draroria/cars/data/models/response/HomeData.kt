/*
 * Groups the banner, latest-product and barnd lists of one JSON response, with each list parsed
 * into its own item type.
 */
package com.draroria.cars.data.models.response

import com.bluelinelabs.logansquare.annotation.JsonField
import com.bluelinelabs.logansquare.annotation.JsonObject
import com.google.gson.annotations.SerializedName

/**
 * An absent list is null rather than empty, and key strings such as "barnd" must match the JSON
 * exactly.
 */
@JsonObject
data class HomeData(
        @field:SerializedName("banner")
        @JsonField(name = ["banner"])
        val banner: List<BannerItem>? = null,

        @field:SerializedName("latest_product")
        @JsonField(name = ["latest_product"])
        val latestProduct: List<LatestProductItem>? = null,

        @field:SerializedName("barnd")
        @JsonField(name = ["barnd"])
        val barnd: List<BarndItem>? = null
)
