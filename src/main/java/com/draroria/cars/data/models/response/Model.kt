/*
 * Wraps a JSON response as a Data payload with message, version and a numeric status, mapped for
 * both Gson and LoganSquare.
 */
package com.draroria.cars.data.models.response

import com.bluelinelabs.logansquare.annotation.JsonField
import com.bluelinelabs.logansquare.annotation.JsonObject
import com.google.gson.annotations.SerializedName

/**
 * status is the only Int, and any missing key leaves its field null.
 */
@JsonObject
data class Model(
        @field:SerializedName("data")
        @JsonField(name = ["data"])
        val data: Data? = null,

        @field:SerializedName("message")
        @JsonField(name = ["message"])
        val message: String? = null,

        @field:SerializedName("version")
        @JsonField(name = ["version"])
        val version: String? = null,

        @field:SerializedName("status")
        @JsonField(name = ["status"])
        val status: Int? = null
)
