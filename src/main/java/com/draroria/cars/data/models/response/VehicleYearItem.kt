/*
 * Models one model year parsed from JSON by Gson or LoganSquare, linking year_id to a
 * vehicle_model_id; missing keys stay null.
 */
package com.draroria.cars.data.models.response

import com.bluelinelabs.logansquare.annotation.JsonField
import com.bluelinelabs.logansquare.annotation.JsonObject
import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also emits a no-argument constructor.
 */
@JsonObject
data class VehicleYearItem(
    @SerializedName("year")
    @JsonField(name = ["year"])
    val year: String? = null,

    @SerializedName("vehicle_model_id")
    @JsonField(name = ["vehicle_model_id"])
    val vehicleModelId: String? = null,

    @SerializedName("year_id")
    @JsonField(name = ["year_id"])
    val yearId: String? = null,

    @SerializedName("checked")
    @JsonField(name = ["checked"])
    var checked: Boolean? = null
)
