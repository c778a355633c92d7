/*
 * Holds a checkout response: string totals, user and payment request ids, a shipping address, the
 * cart items and nested payment details. Every field is mutable and nullable with a null default,
 * so partial responses still parse.
 */
package com.draroria.cars.data.models.response

import com.bluelinelabs.logansquare.annotation.JsonField
import com.bluelinelabs.logansquare.annotation.JsonObject
import com.google.gson.annotations.SerializedName

@JsonObject
data class Checkout(
		@field:SerializedName("total")
		@field:JsonField(name = ["total"])
		var total: String? = null,

		@field:SerializedName("ship_total")
		@field:JsonField(name = ["ship_total"])
		var shipTotal: String? = null,

		@field:SerializedName("tax_total")
		@field:JsonField(name = ["tax_total"])
		var taxTotal: String? = null,


		@field:SerializedName("user_id")
		@field:JsonField(name = ["user_id"])
		var userId: String? = null,

		@field:SerializedName("grand_total")
		@field:JsonField(name = ["grand_total"])
		var grandTotal: String? = null,

		@field:SerializedName("payment_request_id")
		@field:JsonField(name = ["payment_request_id"])
		var paymentRequestId: String? = null,

		@field:SerializedName("ship_address")
		@field:JsonField(name = ["ship_address"])
		var shipAddress: String? = null,

		@field:SerializedName("cart_list")
		@field:JsonField(name = ["cart_list"])
		var cartList: ArrayList<CartListItem>? = null,

		@field:SerializedName("payment_details")
		@field:JsonField(name = ["payment_details"])
		var paymentDetails: PaymentDetails? = null


)
