/*
 * Maps one category's name and id from JSON, both kept as nullable strings.
 */
package com.draroria.cars.data.models.response

import com.bluelinelabs.logansquare.annotation.JsonField
import com.bluelinelabs.logansquare.annotation.JsonObject
import com.google.gson.annotations.SerializedName

/**
 * Snake-case keys map to camel-case fields, as "category_id" to categoryId.
 */
@JsonObject
data class CategoryItem(

		@field:SerializedName("category_name")
		@field:JsonField(name = ["category_name"])
		val categoryName: String? = null,

		@field:SerializedName("category_id")
		@field:JsonField(name = ["category_id"])
		val categoryId: String? = null
)
