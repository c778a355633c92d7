/*
 * Describes one order line read from JSON, with product, name, price, quantity, order and
 * delivery-status values, each null when its key is missing.
 */
package com.draroria.cars.data.models.response

import com.bluelinelabs.logansquare.annotation.JsonField
import com.bluelinelabs.logansquare.annotation.JsonObject
import com.google.gson.annotations.SerializedName

/**
 * Each property names its JSON key for both Gson and LoganSquare, so changing a key in only one
 * annotation makes the two parsers read different data.
 */
@JsonObject
data class OrderlistItem(

	@SerializedName("path")
	@JsonField(name = ["path"])
	 val path: String? = null,

	@SerializedName("price")
	@JsonField(name = ["price"])
	 val price: Float? = null,

	@SerializedName("product_id")
	@JsonField(name = ["product_id"])
	 val productId: String? = null,

	@SerializedName("name")
	@JsonField(name = ["name"])
	 val name: String? = null,

	@SerializedName("quantity")
	@JsonField(name = ["quantity"])
	 val quantity: Int? = null,
	@SerializedName("order_id")
	@JsonField(name = ["order_id"])
	 val orderId: String? = null,
	@SerializedName("del_status")
	@JsonField(name = ["del_status"])
	 val del_status: String? = null)
