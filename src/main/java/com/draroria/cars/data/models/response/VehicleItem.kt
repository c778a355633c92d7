/*
 * Describes one vehicle parsed from JSON; the Gson and LoganSquare annotations share each key, so
 * either parser fills it, and absent keys stay null.
 */
package com.draroria.cars.data.models.response

import com.bluelinelabs.logansquare.annotation.JsonField
import com.bluelinelabs.logansquare.annotation.JsonObject
import com.google.gson.annotations.SerializedName

@JsonObject
data class VehicleItem(
    @SerializedName("vehicle_id")
    @JsonField(name = ["vehicle_id"])
    val vehicleId: String? = null,

    @SerializedName("vehicle_name")
    @JsonField(name = ["vehicle_name"])
    val vehicleName: String? = null
)
