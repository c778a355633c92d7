/*
 * Holds one cart entry read from JSON. Every value is a nullable string defaulting to null, so a
 * missing key leaves its field null. Gson and LoganSquare both map the same key names onto the
 * backing fields.
 */
package com.draroria.cars.data.models.response

import com.bluelinelabs.logansquare.annotation.JsonField
import com.bluelinelabs.logansquare.annotation.JsonObject
import com.google.gson.annotations.SerializedName

/**
 * Only qty is a var, so an item's quantity can change while other fields stay fixed. Amounts such
 * as price, subtotal and tax stay strings that callers must parse themselves.
 */
@JsonObject
data class CartListItem(

		@field:SerializedName("image")
		@field:JsonField(name = ["image"])
		val image: String? = null,

		@field:SerializedName("coupon")
		@field:JsonField(name = ["coupon"])
		val coupon: String? = null,

		@field:SerializedName("price")
		@field:JsonField(name = ["price"])
		val price: String? = null,

		@field:SerializedName("subtotal")
		@field:JsonField(name = ["subtotal"])
		val subtotal: String? = null,

		@field:SerializedName("qty")
		@field:JsonField(name = ["qty"])
		var qty: String? = null,

		@field:SerializedName("name")
		@field:JsonField(name = ["name"])
		val name: String? = null,

		@field:SerializedName("tax")
		@field:JsonField(name = ["tax"])
		val tax: String? = null,

		@field:SerializedName("id")
		@field:JsonField(name = ["id"])
		val id: String? = null,

		@field:SerializedName("option")
		@field:JsonField(name = ["option"])
		val option: Option? = null
)
