/*
 * ShippingAddressItem holds one shipping address decoded from a JSON response, with each property
 * tied to its snake_case key through both Gson and LoganSquare annotations.
 */
package com.draroria.cars.data.models.response

import com.bluelinelabs.logansquare.annotation.JsonField
import com.bluelinelabs.logansquare.annotation.JsonObject
import com.google.gson.annotations.SerializedName

/**
 * Every property is a nullable String that defaults to null, so a key missing from the JSON leaves
 * that property null, and even id values such as user_id and adrs_id stay text rather than
 * numbers.
 */
@JsonObject
data class ShippingAddressItem(

	@field:SerializedName("area")
	@field:JsonField(name = ["area"])
	val area: String? = null,

	@field:SerializedName("address")
	@field:JsonField(name = ["address"])
	val address: String? = null,

	@field:SerializedName("user_id")
	@field:JsonField(name = ["user_id"])
	val userId: String? = null,

	@field:SerializedName("city")
	@field:JsonField(name = ["city"])
	val city: String? = null,

	@field:SerializedName("name")
	@field:JsonField(name = ["name"])
	val name: String? = null,

	@field:SerializedName("mobile")
	@field:JsonField(name = ["mobile"])
	val mobile: String? = null,

	@field:SerializedName("adrs_id")
	@field:JsonField(name = ["adrs_id"])
	val adrsId: String? = null,

	@field:SerializedName("state")
	@field:JsonField(name = ["state"])
	val state: String? = null,

	@field:SerializedName("landmark")
	@field:JsonField(name = ["landmark"])
	val landmark: String? = null
)
