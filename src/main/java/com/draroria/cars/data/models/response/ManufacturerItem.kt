/*
 * Pairs a manufacturer's name with its id from JSON, both as nullable Strings that default to
 * null.
 */
package com.draroria.cars.data.models.response

import com.bluelinelabs.logansquare.annotation.JsonField
import com.bluelinelabs.logansquare.annotation.JsonObject
import com.google.gson.annotations.SerializedName

/**
 * The id key is "manufacture_id", unlike the "manufacturer_id" key of ManufacturersItem.
 */
@JsonObject
data class ManufacturerItem(
        @field:SerializedName("manufacturer_name")
        @JsonField(name = ["manufacturer_name"])
        val manufacturerName: String? = null,

        @field:SerializedName("manufacture_id")
        @JsonField(name = ["manufacture_id"])
        val manufactureId: String? = null
)
