/*
 * Maps one country entry of a JSON response for both Gson and LoganSquare, with each property
 * naming its key for each library.
 */
package com.draroria.cars.data.models.response

import com.bluelinelabs.logansquare.annotation.JsonField
import com.bluelinelabs.logansquare.annotation.JsonObject
import com.google.gson.annotations.SerializedName

/**
 * Every value, including countryId, is a nullable String that defaults to null, so absent keys
 * yield null.
 */
@JsonObject
data class CountryListItem(
        @field:SerializedName("iso_code_2")
        @JsonField(name = ["iso_code_2"])
        val isoCode2: String? = null,

        @field:SerializedName("name")
        @JsonField(name = ["name"])
        val name: String? = null,

        @field:SerializedName("country_id")
        @JsonField(name = ["country_id"])
        val countryId: String? = null,

        @field:SerializedName("status")
        @JsonField(name = ["status"])
        val status: String? = null
)
