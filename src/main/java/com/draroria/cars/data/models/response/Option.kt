/*
 * Holds an optional color read from the JSON key "color"; it stays null when the key is absent.
 */
package com.draroria.cars.data.models.response

import com.bluelinelabs.logansquare.annotation.JsonField
import com.bluelinelabs.logansquare.annotation.JsonObject
import com.google.gson.annotations.SerializedName

@JsonObject
data class Option(
        @SerializedName("color")
        @JsonField(name = ["color"])
        val color: Color? = null)
