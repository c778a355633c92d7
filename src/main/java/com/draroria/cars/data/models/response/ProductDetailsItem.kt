/*
 * Holds one product's details as read from a JSON response. Each property carries a LoganSquare
 * @JsonField and a Gson @SerializedName with the same snake_case key, so either parser maps the
 * same field. Every property is nullable and defaults to null, so an absent key leaves null.
 * Price, stock, rating and cartQty stay strings, while numberOfViews is an Int, favorite a
 * Boolean, and the image paths are string lists.
 */
package com.draroria.cars.data.models.response

import com.bluelinelabs.logansquare.annotation.JsonField
import com.bluelinelabs.logansquare.annotation.JsonObject
import com.google.gson.annotations.SerializedName

@JsonObject
data class ProductDetailsItem(
    @JsonField(name = ["short_description"]) @SerializedName("short_description") val shortDescription: String?= null,
    @JsonField(name = ["manufacturer_id"]) @SerializedName("manufacturer_id") val manufacturerId: String?= null,
    @JsonField(name = ["rating"]) @SerializedName("rating") val rating: String?= null,
    @JsonField(name = ["description"]) @SerializedName("description") val description: String?= null,
    @JsonField(name = ["more_info"]) @SerializedName("more_info") val moreInfo: String?= null,
    @JsonField(name = ["brand_name"]) @SerializedName("brand_name") val brandName: String?= null,
    @JsonField(name = ["thumbs_path"]) @SerializedName("thumbs_path") val thumbsPath: List<String>?= null,
    @JsonField(name = ["title"]) @SerializedName("title") val title: String?= null,
    @JsonField(name = ["brand_id"]) @SerializedName("brand_id") val brandId: String?= null,
    @JsonField(name = ["number_of_views"]) @SerializedName("number_of_views") val numberOfViews: Int?= null,
    @JsonField(name = ["img_path"]) @SerializedName("img_path") val imgPath: List<String>?= null,
    @JsonField(name = ["price"]) @SerializedName("price") val price: String?= null,
    @JsonField(name = ["stock"]) @SerializedName("stock") val stock: String?= null,
    @JsonField(name = ["category"]) @SerializedName("category") val category: String?= null,
    @JsonField(name = ["vehicle_id"]) @SerializedName("vehicle_id") val vehicleId: String?= null,
    @JsonField(name = ["vehicle_name"]) @SerializedName("vehicle_name") val vehicleName: String?= null,
    @JsonField(name = ["manufacturer_name"]) @SerializedName("manufacturer_name") val manufacturerName: String?= null,
    @JsonField(name = ["cart_qty"]) @SerializedName("cart_qty") val cartQty: String?= null,
    @JsonField(name = ["favorite"]) @SerializedName("favorite") val favorite: Boolean ?= null
)
