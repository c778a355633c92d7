/*
 * Holds the contents of the "data" object that many different API responses share, so each screen
 * reads only the fields its endpoint sends. Every property is nullable and defaults to null, so a
 * payload with any subset of these keys still parses, and every absent key reads as null. Each
 * property carries both a Gson @SerializedName and a LoganSquare @JsonField with the same
 * snake_case key, so either parser fills the same fields. Property names do not always match their
 * keys: note_count lands in notiCount, and product_details lands in productDetails. Counts and
 * money values such as cart_count, total and grand_total are kept as Strings, so a caller must
 * parse "3" or "12.50" itself and decide what to do when that text is not a number.
 */
package com.draroria.cars.data.models.response

import com.bluelinelabs.logansquare.annotation.JsonField
import com.bluelinelabs.logansquare.annotation.JsonObject
import com.google.gson.annotations.SerializedName

@JsonObject
data class Data(

    @SerializedName("user_id")
    @JsonField(name = ["user_id"])
    val userId: String? = null,

    @SerializedName("auth_token")
    @JsonField(name = ["auth_token"])
    val authToken: String? = null,

    @SerializedName("display")
    @JsonField(name = ["display"])
    val display: String? = null,

    @SerializedName("user_token")
    @JsonField(name = ["user_token"])
    val userToken: String? = null,

    @SerializedName("cart_count")
    @JsonField(name = ["cart_count"])
    val cartCount: String? = null,

    @SerializedName("note_count")
    @JsonField(name = ["note_count"])
    val notiCount: String? = null,

    @SerializedName("banner")
    @JsonField(name = ["banner"])
    val banner: List<BannerItem>? = null,

    @SerializedName("products")
    @JsonField(name = ["products"])
    val products: ArrayList<LatestProductItem>? = null,

    @SerializedName("wishlist")
    @JsonField(name = ["wishlist"])
    val wishlist: ArrayList<WishlistItem>? = null,

    @SerializedName("user")
    @JsonField(name = ["user"])
    val user: User? = null,

    @SerializedName("category")
    @JsonField(name = ["category"])
    val category: List<CategoryItem>? = null,

    @SerializedName("brand")
    @JsonField(name = ["brand"])
    val brand: List<BrandItem>? = null,

    @SerializedName("suggestions")
    @JsonField(name = ["suggestions"])
    val suggestions: List<String>? = null,


    @SerializedName("product_details")
    @JsonField(name = ["product_details"])
    val productDetails: ProductDetailsItem? = null,


    @SerializedName("orderlist")
    @JsonField(name = ["orderlist"])
    val orderlist: List<OrderlistItem>? = null,


    @SerializedName("user_details")
    @JsonField(name = ["user_details"])
    val userDetails: UserDetailsItem? = null,


    @SerializedName("manufacturer")
    @JsonField(name = ["manufacturer"])
    val manufacturer: List<ManufacturerItem>? = null,


    @SerializedName("vehicle")
    @JsonField(name = ["vehicle"])
    val vehicle: List<VehicleItem>? = null,


    @SerializedName("yearlist")
    @JsonField(name = ["yearlist"])
    val yearlist: List<YearlistItem>? = null,


    @SerializedName("shipping_address")
    @JsonField(name = ["shipping_address"])
    val shippingAddress: List<ShippingAddressItem>? = null,


    @SerializedName("total")
    @JsonField(name = ["total"])
    val total: String? = null,


    @SerializedName("ship_total")
    @JsonField(name = ["ship_total"])
    val shipTotal: String? = null,


    @SerializedName("cart_list")
    @JsonField(name = ["cart_list"])
    val cartList: ArrayList<CartListItem>? = null,


    @SerializedName("tax_total")
    @JsonField(name = ["tax_total"])
    val taxTotal: String? = null,


    @SerializedName("grand_total")
    @JsonField(name = ["grand_total"])
    val grandTotal: String? = null,


    @SerializedName("brands")
    @JsonField(name = ["brands"])
    val brands: List<BrandsItem>? = null,


    @SerializedName("manufacturers")
    @JsonField(name = ["manufacturers"])
    val manufacturers: List<ManufacturersItem>? = null,


    @SerializedName("vehicle_year")
    @JsonField(name = ["vehicle_year"])
    val vehicleYear: List<VehicleYearItem>? = null,


    @SerializedName("vehicle_model")
    @JsonField(name = ["vehicle_model"])
    val vehicleModel: List<VehicleModelItem>? = null,


    @SerializedName("price_range")
    @JsonField(name = ["price_range"])
    val priceRange: PriceRange? = null,


    @SerializedName("country_list")
    @JsonField(name = ["country_list"])
    val countryList: List<CountryListItem>? = null,


    @SerializedName("state_list")
    @JsonField(name = ["state_list"])
    val stateList: List<StateListItem>? = null,








)
