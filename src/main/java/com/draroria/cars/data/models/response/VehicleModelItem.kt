/*
 * Models one vehicle model parsed from JSON by Gson or LoganSquare, with each field keyed
 * identically for both and left null when absent.
 */
package com.draroria.cars.data.models.response

import com.bluelinelabs.logansquare.annotation.JsonField
import com.bluelinelabs.logansquare.annotation.JsonObject
import com.google.gson.annotations.SerializedName

/**
 * Only checked is mutable, yet it still counts in equals and hashCode, so changing it alters
 * equality.
 */
@JsonObject
data class VehicleModelItem(
    @SerializedName("manufacturer_id")
    @JsonField(name = ["manufacturer_id"])
    val manufacturerId: String? = null,

    @SerializedName("vehicle_model_id")
    @JsonField(name = ["vehicle_model_id"])
    val vehicleModelId: String? = null,

    @SerializedName("name")
    @JsonField(name = ["name"])
    val name: String? = null,

    @SerializedName("checked")
    @JsonField(name = ["checked"])
    var checked: Boolean? = null
)
