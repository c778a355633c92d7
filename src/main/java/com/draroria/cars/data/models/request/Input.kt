/*
 * Holds the fields the app can send in a request, each nullable and defaulting to null, so a
 * caller names only the arguments an endpoint needs, for example Input(email = e, password = p),
 * and leaves the rest null. Each property carries both a Gson SerializedName and a LoganSquare
 * JsonField annotation, so either library can serialize it. With Gson's default settings, null
 * fields are left out of the JSON. Numeric values such as quantity, limit, offset and min_price
 * are kept as strings. userId, firstName and lastName are OkHttp RequestBody values and img is a
 * MultipartBody.Part, which are the types Retrofit multipart form parts use.
 */
package com.draroria.cars.data.models.request

import com.bluelinelabs.logansquare.annotation.JsonField
import com.google.gson.annotations.SerializedName
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * This is a plain class, not a data class, so it has no generated equals, hashCode, toString or
 * copy, and two instances with the same values are not equal. The properties declared var are
 * query, brand_id, category_id, type, img and every field from manufacturerId onward, and they can
 * be reassigned after construction, so one instance can be reused with, for example, a new offset
 * or price range. All other properties are val and are fixed once the object is built.
 */
class Input(
    @SerializedName("username")
    @JsonField(name = ["username"])
    val username: String? = null,
    @SerializedName("surname")
    @JsonField(name = ["surname"])
    val surname: String? = null,
    @SerializedName("address")
    @JsonField(name = ["address"])
    val address: String? = null,
    @SerializedName("phone")
    @JsonField(name = ["phone"])
    val phone: String? = null,
    @SerializedName("email")
    @JsonField(name = ["email"])
    val email: String? = null,
    @SerializedName("password")
    @JsonField(name = ["password"])
    val password: String? = null,
    @SerializedName("c_password")
    @JsonField(name = ["c_password"])
    val Cpassword: String? = null,
    @SerializedName("n_password")
    @JsonField(name = ["n_password"])
    val Npassword: String? = null,
    @SerializedName("product_id")
    @JsonField(name = ["product_id"])
    val productId: String? = null,
    @SerializedName("quantity")
    @JsonField(name = ["quantity"])
    val quantity: String? = null,
    @SerializedName("query")
    @JsonField(name = ["query"])
    var query: String? = null,
    @SerializedName("brand_id")
    @JsonField(name = ["brand_id"])
    var brand_id: String? = null,
    @SerializedName("category_id")
    @JsonField(name = ["category_id"])
    var category_id: String? = null,
    @SerializedName("pincode")
    @JsonField(name = ["pincode"])
    val pincode: String? = null,
    @SerializedName("area")
    @JsonField(name = ["area"])
    val area: String? = null,
    @SerializedName("landmark")
    @JsonField(name = ["landmark"])
    val landmark: String? = null,
    @SerializedName("city")
    @JsonField(name = ["city"])
    val city: String? = null,
    @SerializedName("name")
    @JsonField(name = ["name"])
    val name: String? = null,
    @SerializedName("mobile")
    @JsonField(name = ["mobile"])
    val mobile: String? = null,
    @SerializedName("addr_type")
    @JsonField(name = ["addr_type"])
    val addr_type: String? = null,
    @SerializedName("type")
    @JsonField(name = ["type"])
    var type: String? = null,
    @SerializedName("id")
    @JsonField(name = ["id"])
    val id: String? = null,
    @SerializedName("userId")
    @JsonField(name = ["userId"])
    val userId: RequestBody? = null,
    @SerializedName("firstName")
    @JsonField(name = ["userId"])
    val firstName: RequestBody? = null,
    @SerializedName("lastName")
    @JsonField(name = ["lastName"])
    val lastName: RequestBody? = null,
    @SerializedName("img")
    @JsonField(name = ["img"])
    var img: MultipartBody.Part? = null,
    @SerializedName("manufacturer_id")
    @JsonField(name = ["manufacturer_id"])
    var manufacturerId: String? = null,
    @SerializedName("vehicle_id")
    @JsonField(name = ["vehicle_id"])
    var vehicleId: String? = null,
    @SerializedName("vehicle_year")
    @JsonField(name = ["vehicle_year"])
    var vehicleYear: String? = null,
    @SerializedName("category")
    @JsonField(name = ["category"])
    var category: String? = null,
    @SerializedName("text")
    @JsonField(name = ["text"])
    var text: String? = null,
    @SerializedName("vehicle_model")
    @JsonField(name = ["vehicle_model"])
    var vehicleModel: String? = null,
    @SerializedName("manufacture")
    @JsonField(name = ["manufacture"])
    var manufacture: String? = null,
    @SerializedName("min_price")
    @JsonField(name = ["min_price"])
    var minPrice: String? = null,
    @SerializedName("max_price")
    @JsonField(name = ["max_price"])
    var maxPrice: String? = null,
    @SerializedName("limit")
    @JsonField(name = ["limit"])
    var limit: String? = null,
    @SerializedName("country_id")
    @JsonField(name = ["country_id"])
    var country_id: String? = null,
    @SerializedName("state_code")
    @JsonField(name = ["state_code"])
    var state_code: String? = null,
    @SerializedName("offset")
    @JsonField(name = ["offset"])
    var offset: String? = null
)
