/*
 * Reads a price range whose bounds arrive as strings under "min_price" and "max_price".
 */
package com.draroria.cars.data.models.response

import com.bluelinelabs.logansquare.annotation.JsonField
import com.bluelinelabs.logansquare.annotation.JsonObject
import com.google.gson.annotations.SerializedName

/**
 * The class does not enforce minPrice being at most maxPrice, and numeric use needs the strings
 * parsed first.
 */
@JsonObject
data class PriceRange(

		@SerializedName("max_price")
		@JsonField(name = ["max_price"])
		val maxPrice: String? = null,

		@SerializedName("min_price")
		@JsonField(name = ["min_price"])
		val minPrice: String? = null)
