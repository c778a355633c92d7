/*
 * Carries one manufacturer's id, name and checked flag from JSON.
 */
package com.draroria.cars.data.models.response

import com.bluelinelabs.logansquare.annotation.JsonField
import com.bluelinelabs.logansquare.annotation.JsonObject
import com.google.gson.annotations.SerializedName

/**
 * checked is var so it can be toggled after parsing, and it stays null when the key is absent, a
 * third state beside true and false.
 */
@JsonObject
data class ManufacturersItem(
        @field:SerializedName("manufacturer_id")
        @JsonField(name = ["manufacturer_id"])
        val manufacturerId: String? = null,

        @field:SerializedName("manufacturer_name")
        @JsonField(name = ["manufacturer_name"])
        val manufacturerName: String? = null,

                @field:SerializedName("checked")
        @JsonField(name = ["checked"])
        var checked: Boolean? = null
)
