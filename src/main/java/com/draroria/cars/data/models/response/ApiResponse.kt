/*
 * Holds one flat JSON reply that can carry token fields, order and payment fields, and status text
 * together. Each key is declared for both Gson and LoganSquare, so either parser fills the same
 * properties, and any key absent from a reply stays null.
 */
package com.draroria.cars.data.models.response

import com.bluelinelabs.logansquare.annotation.JsonField
import com.bluelinelabs.logansquare.annotation.JsonObject
import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable with a null default, so callers must null-check; for example success
 * is null rather than false when the key is missing. Note that amount is kept as a String while
 * expires_in parses to Int, and buyer_name keeps the JSON key spelling.
 */
@JsonObject
data class ApiResponse(

	@SerializedName("id")
	@JsonField(name = ["id"])
	val id: String? = null,

	@SerializedName("order_id")
	@JsonField(name = ["order_id"])
	val orderId: String? = null,

	@SerializedName("message")
	@JsonField(name = ["message"])
	val message: String? = null,

	@SerializedName("success")
	@JsonField(name = ["success"])
	val success: Boolean? = null,

	@SerializedName("access_token")
	@JsonField(name = ["access_token"])
	val accessToken: String? = null,

	@SerializedName("scope")
	@JsonField(name = ["scope"])
	val scope: String? = null,

	@SerializedName("token_type")
	@JsonField(name = ["token_type"])
	val tokenType: String? = null,

	@SerializedName("expires_in")
	@JsonField(name = ["expires_in"])
	val expiresIn: Int? = null,

	@SerializedName("purpose")
	@JsonField(name = ["purpose"])
	val purpose: String? = null,

	@SerializedName("amount")
	@JsonField(name = ["amount"])
	val amount: String? = null,

	@SerializedName("buyer_name")
	@JsonField(name = ["buyer_name"])
	val buyer_name: String? = null,

	@SerializedName("email")
	@JsonField(name = ["email"])
	val email: String? = null,

	@SerializedName("phone")
	@JsonField(name = ["phone"])
	val phone: String? = null,

	@SerializedName("status")
	@JsonField(name = ["status"])
	val status: String? = null,

	@SerializedName("user")
	@JsonField(name = ["user"])
	val user: String? = null,

	@SerializedName("error")
	@JsonField(name = ["error"])
	val error: String? = null
)
