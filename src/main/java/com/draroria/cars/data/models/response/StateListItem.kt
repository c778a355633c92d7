/*
 * StateListItem holds one state entry (zone_id, code, name and status) mapped from JSON for both
 * Gson and LoganSquare.
 */
package com.draroria.cars.data.models.response

import com.bluelinelabs.logansquare.annotation.JsonField
import com.bluelinelabs.logansquare.annotation.JsonObject
import com.google.gson.annotations.SerializedName

/**
 * Every parameter defaults to null, so any key missing from the JSON leaves its property null.
 */
@JsonObject
data class StateListItem(

	@field:SerializedName("zone_id")
	@field:JsonField(name = ["zone_id"])
	val zoneId: String? = null,

	@field:SerializedName("code")
	@field:JsonField(name = ["code"])
	val code: String? = null,

	@field:SerializedName("name")
	@field:JsonField(name = ["name"])
	val name: String? = null,

	@field:SerializedName("status")
	@field:JsonField(name = ["status"])
	val status: String? = null
)
