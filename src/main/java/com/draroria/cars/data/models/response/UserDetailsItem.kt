/*
 * UserDetailsItem holds a user profile from JSON, with the name split into first_name and
 * last_name where User uses user_name and sur_name.
 */
package com.draroria.cars.data.models.response

import com.bluelinelabs.logansquare.annotation.JsonField
import com.bluelinelabs.logansquare.annotation.JsonObject
import com.google.gson.annotations.SerializedName

/**
 * All six properties are read-only and nullable, and any absent key stays null, so callers must
 * handle null before showing names, email or path.
 */
@JsonObject
data class UserDetailsItem(

	@field:SerializedName("path")
	@field:JsonField(name = ["path"])
	val path: String? = null,

	@field:SerializedName("user_id")
	@field:JsonField(name = ["user_id"])
	val userId: String? = null,

	@field:SerializedName("phone")
	@field:JsonField(name = ["phone"])
	val phone: String? = null,

	@field:SerializedName("last_name")
	@field:JsonField(name = ["last_name"])
	val lastName: String? = null,

	@field:SerializedName("first_name")
	@field:JsonField(name = ["first_name"])
	val firstName: String? = null,

	@field:SerializedName("email")
	@field:JsonField(name = ["email"])
	val email: String? = null
)
