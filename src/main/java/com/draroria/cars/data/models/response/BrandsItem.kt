/*
 * Maps a brand entry with name, brand_id and a checked flag.
 */
package com.draroria.cars.data.models.response

import com.bluelinelabs.logansquare.annotation.JsonField
import com.bluelinelabs.logansquare.annotation.JsonObject
import com.google.gson.annotations.SerializedName

/**
 * checked is a var, so it can be changed after parsing; when the key is absent it stays null, not
 * false.
 */
@JsonObject
data class BrandsItem(

	@SerializedName("name")
	@JsonField(name = ["name"])
	val name: String? = null,

	@SerializedName("brand_id")
	@JsonField(name = ["brand_id"])
	val brandId: String? = null,

	@SerializedName("checked")
	@JsonField(name = ["checked"])
	var checked: Boolean? = null
)
