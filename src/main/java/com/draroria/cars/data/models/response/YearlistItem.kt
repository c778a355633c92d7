/*
 * Pairs a year with its year_id from JSON, readable by Gson or LoganSquare through matching keys;
 * both fields stay null when absent.
 */
package com.draroria.cars.data.models.response

import com.bluelinelabs.logansquare.annotation.JsonField
import com.bluelinelabs.logansquare.annotation.JsonObject
import com.google.gson.annotations.SerializedName

@JsonObject
data class YearlistItem(
    @SerializedName("year")
    @JsonField(name = ["year"])
    val year: String? = null,

    @SerializedName("year_id")
    @JsonField(name = ["year_id"])
    val yearId: String? = null
)
