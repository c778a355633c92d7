/*
 * Holds a title and value pair from JSON, both nullable strings defaulting to null.
 */
package com.draroria.cars.data.models.response

import com.bluelinelabs.logansquare.annotation.JsonField
import com.bluelinelabs.logansquare.annotation.JsonObject
import com.google.gson.annotations.SerializedName

/**
 * Both fields are val, so a parsed instance cannot be changed.
 */
@JsonObject
data class Color(

		@field:SerializedName("title")
		@field:JsonField(name = ["title"])
		val title: String? = null,

		@field:SerializedName("value")
		@field:JsonField(name = ["value"])
		val value: String? = null
)
