/*
 * Maps a brand JSON object with path, name and id keys into nullable strings.
 */
package com.draroria.cars.data.models.response

import com.bluelinelabs.logansquare.annotation.JsonField
import com.bluelinelabs.logansquare.annotation.JsonObject
import com.google.gson.annotations.SerializedName

/**
 * LoganSquare also accepts the key "brand name" for brandName, but the SerializedName lists only
 * brand_name, so Gson can leave it null.
 */
@JsonObject
data class BrandItem(

	@SerializedName("path")
	@JsonField(name = ["path"])
	val path: String? = null,

	@SerializedName("brand_name")
	@JsonField(name = ["brand_name","brand name"])
	val brandName: String? = null,

	@SerializedName("brand_id")
	@JsonField(name = ["brand_id"])
	val brandId: String? = null
)
