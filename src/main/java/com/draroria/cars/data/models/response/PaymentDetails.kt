/*
 * Carries payment identifiers and a payment status as nullable strings whose JSON keys match the
 * property names exactly.
 */
package com.draroria.cars.data.models.response

import com.bluelinelabs.logansquare.annotation.JsonField
import com.bluelinelabs.logansquare.annotation.JsonObject
import com.google.gson.annotations.SerializedName

/**
 * The properties are var, unlike the other response models, so they can be set after construction;
 * because every parameter has a default, Kotlin also provides a no-argument constructor.
 */
@JsonObject
data class PaymentDetails(

	@SerializedName("orderID")
	@JsonField(name = ["orderID"])
	var orderID: String? = null,

	@SerializedName("paymentID")
	@JsonField(name = ["paymentID"])
	var paymentID: String? = null,

	@SerializedName("transactionID")
	@JsonField(name = ["transactionID"])
	var transactionID: String? = null,

	@SerializedName("paymentStatus")
	@JsonField(name = ["paymentStatus"])
	var paymentStatus: String? = null)
