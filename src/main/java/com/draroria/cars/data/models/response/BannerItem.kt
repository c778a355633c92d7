/*
 * Maps one banner JSON object with path and slides_id keys.
 */
package com.draroria.cars.data.models.response

import com.bluelinelabs.logansquare.annotation.JsonField
import com.bluelinelabs.logansquare.annotation.JsonObject
import com.google.gson.annotations.SerializedName

/**
 * Both fields default to null, so missing keys leave null values.
 */
@JsonObject
data class BannerItem(

	@SerializedName("path")
	@JsonField(name = ["path"])
	val path: String? = null,

	@SerializedName("slides_id")
	@JsonField(name = ["slides_id"])
	val slidesId: String? = null
)
