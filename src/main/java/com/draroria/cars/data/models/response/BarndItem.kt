/*
 * Maps a JSON object with path, brand_name and brand_id keys into nullable strings.
 */
package com.draroria.cars.data.models.response

import com.bluelinelabs.logansquare.annotation.JsonField
import com.bluelinelabs.logansquare.annotation.JsonObject
import com.google.gson.annotations.SerializedName

/**
 * Gson and LoganSquare read the same three keys here; unlike BrandItem, no alternate brand-name
 * key is accepted.
 */
@JsonObject
data class BarndItem(

	@SerializedName("path")
	@JsonField(name = ["path"])
	val path: String? = null,

	@SerializedName("brand_name")
	@JsonField(name = ["brand_name"])
	val brandName: String? = null,

	@SerializedName("brand_id")
	@JsonField(name = ["brand_id"])
	val brandId: String? = null
)
