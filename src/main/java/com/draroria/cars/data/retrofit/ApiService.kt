/*
 * Declares the Retrofit endpoints as relative paths with no leading slash, so each resolves
 * against the base URL of the Retrofit that creates the proxy, and that base URL must end in a
 * slash. Every method is a POST. Most send form-encoded fields and return an RxJava Observable of
 * Model parsed by Gson; updateProfile sends multipart parts and checkout sends a JSON body. The
 * three payment methods return a plain Call<ApiResponse>, which needs no RxJava adapter, as in
 * PaymentApiClient's Retrofit; two of them send an Authorization header.
 */
package com.draroria.cars.data.retrofit

import com.draroria.cars.data.models.response.ApiResponse
import com.draroria.cars.data.models.response.Checkout
import com.draroria.cars.data.models.response.Model
import io.reactivex.Observable
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

interface ApiService {
    @POST("user/login")
    @FormUrlEncoded
    fun login(@Field("username") username: String?, @Field("password") password: String?): Observable<Model>

    @POST("user/register")
    @FormUrlEncoded
    fun registerUser(@Field("username") username: String?, @Field("surname") surname: String?, @Field("address") address: String?, @Field("phone") phone: String?, @Field("email") email: String?, @Field("password") password: String?): Observable<Model>

    /**
     * Arguments go product first, then user; removeWishList keeps that order, while addWishList
     * takes user first.
     */
    @POST("filter/productview")
    @FormUrlEncoded
    fun productDetails(@Field("product_id") product_id: String?, @Field("user_id") user_id: String?): Observable<Model>

    @POST("user/forgot")
    @FormUrlEncoded
    fun forgetPassword(@Field("email") email: String?): Observable<Model>

    @POST("user/wishList")
    @FormUrlEncoded
    fun getWishList(@Field("user_id") user_id: String?): Observable<Model>

    @POST("user/add_wish")
    @FormUrlEncoded
    fun addWishList(@Field("user_id") user_id: String?, @Field("product_id") product_id: String?): Observable<Model>

    @POST("user/remove_wish")
    @FormUrlEncoded
    fun removeWishList(@Field("product_id") product_id: String?, @Field("user_id") user_id: String?): Observable<Model>

    @POST("filter/category")
    fun getCategory(): Observable<Model>

    @POST("filter/moreBrands")
    fun getMoreBrands(): Observable<Model>

    /**
     * Takes twelve optional filters and paging values, all as strings, and leaves any null one out
     * of the form, so a call that only pages might pass just limit and offset, say "20" and "40".
     */
    @FormUrlEncoded
    @POST("filter/productlist")
    fun getProductList(@Field("query") query: String?, @Field("user_id") user_id: String?, @Field("brand_id") brand_id: String?,
                       @Field("category_id") category_id: String?, @Field("type") type: String?, @Field("vehicle_model") vehicle_model: String?,
                       @Field("vehicle_year") vehicle_year: String?, @Field("manufacture") manufacture: String?, @Field("min_price") min_price: String?,
                       @Field("max_price") max_price: String?, @Field("limit") limit: String?, @Field("offset") offset: String?): Observable<Model>

    @FormUrlEncoded
    @POST("user/shippingaddress_list")
    fun getAddress(@Field("user_id") user_id: String?): Observable<Model>


    @FormUrlEncoded
    @POST("filter/find_parts")
    fun getFindProducts(@Field("user_id") user_id: String?, @Field("manufacturer_id") manufacturer_id: String?,
                        @Field("vehicle_id") vehicle_id: String?, @Field("vehicle_year") vehicle_year: String?,
                        @Field("category") category: String?, @Field("text") text: String?): Observable<Model>
    @FormUrlEncoded
    @POST("cart/delete")
    fun clearCart(@Field("user_id") user_id: String?, @Field("product_id") product_id: String?): Observable<Model>

    @FormUrlEncoded
    @POST("cart/update")
    fun updateCart(@Field("user_id") user_id: String?, @Field("product_id") product_id: String?, @Field("qty") qty: String?, @Field("color") color: String?): Observable<Model>

    @FormUrlEncoded
    @POST("cart/list")
    fun getCart(@Field("user_id") user_id: String?): Observable<Model>

    @FormUrlEncoded
    @POST("user/home")
    fun getHomeList(@Field("user_id") user_id: String?): Observable<Model>

    @FormUrlEncoded
    @POST("user/counts")
    fun getCounts(@Field("user_id") user_id: String?): Observable<Model>

    @FormUrlEncoded
    @POST("user/profile")
    fun getProfile(@Field("user_id") user_id: String?): Observable<Model>

    /**
     * Shares the user/profile path with getProfile but sends multipart/form-data. The named parts
     * take their names from the annotations, while image, an unnamed part, must carry its own name
     * and filename inside the MultipartBody.Part.
     */
    @Multipart
    @POST("user/profile")
    fun updateProfile(@Part("user_id") user_id: RequestBody?, @Part("first_name") first_name: RequestBody?,
                      @Part("last_name") last_name: RequestBody?, @Part image: MultipartBody.Part?): Observable<Model>

    @FormUrlEncoded
    @POST("user/shippingaddress_add")
    fun addAddress(@Field("user_id") user_id: String?, @Field("pincode") pincode: String?, @Field("address") address: String?,
                   @Field("area") area: String?, @Field("landmark") landmark: String?, @Field("city") city: String?, @Field("name") name: String?,
                   @Field("mobile") mobile: String?, @Field("addr_type") addr_type: String?, @Field("country_id") country_id: String?, @Field("state_code") state_code: String?): Observable<Model>

    @POST("filter/find_parts_manufacturer")
    fun getManufacturer(): Observable<Model>

    /**
     * The Gson converter serialises the Checkout object to a JSON request body.
     */
    @POST("cart/checkout")
    fun checkout(@Body checkout: Checkout): Observable<Model>

    /**
     * The Authorization value is sent exactly as passed, so any scheme prefix must already be in
     * the string.
     */
    @FormUrlEncoded
    @POST("v2/gateway/orders/payment-request/")
    fun getOrderId(
            @Header("Authorization") Authorization: String,
            @Field("id") paymentId: String
    ): Call<ApiResponse>


    @FormUrlEncoded
    @POST("oauth2/token/")
    fun getPaymentToken(@Field("client_id") client_id: String,
                        @Field("client_secret") client_secret: String,
                        @Field("grant_type") grant_type: String,
                        @Field("username") username: String,
                        @Field("password") password: String
    ): Call<ApiResponse>

    /**
     * The Double amount is sent in its string form, so 150 arrives as 150.0.
     */
    @FormUrlEncoded
    @POST("v2/payment_requests/")
    fun requestPayment( @Header("Authorization") Authorization: String,@Field("amount") amount: Double,
                        @Field("purpose") purpose: String, @Field("redirect_url") redirect_url: String,
                        @Field("buyer_name") buyer_name: String,@Field("email") email: String,
                        @Field("phone") phone : String): Call<ApiResponse>

    /**
     * getCountry and filterdata both POST to user/country and return the same Model type.
     */
    @POST("user/country")
    fun getCountry(): Observable<Model>

    @FormUrlEncoded
    @POST("user/state")
    fun getState(@Field("country_id") country_id: String?): Observable<Model>

    @FormUrlEncoded
    @POST("user/reset")
    fun resetPassword(@Field("user_id") user_id: String?, @Field("password") password: String?): Observable<Model>

    @FormUrlEncoded
    @POST("filter/orderlist")
    fun getOrderlist(@Field("user_id") user_id: String?): Observable<Model>

    /**
     * The Kotlin parameter names differ from the form keys: current, new_pass and confirm go out
     * as current_password, new_password and confirm_password.
     */
    @FormUrlEncoded
    @POST("user/update_password")
    fun updatePassword(@Field("user_id") user_id: String?, @Field("current_password") current: String?, @Field("new_password") new_pass: String?, @Field("confirm_password") confirm: String?): Observable<Model>

    @POST("user/version")
    fun appUpdateVersion(): Observable<Model>

    @POST("user/country")
    fun filterdata(): Observable<Model>

    /**
     * Sends the same manufacturer_id key that getFindProducts takes; getYearByVehicle below
     * likewise takes vehicle_id.
     */
    @FormUrlEncoded
    @POST("filter/find_parts_vehicle")
    fun getVehicleByManufactor(@Field("manufacturer_id") manufacturer_id: String?): Observable<Model>

    @FormUrlEncoded
    @POST("filter/find_parts_year")
    fun getYearByVehicle(@Field("vehicle_id") vehicle_id: String?): Observable<Model>

    /**
     * Sends only the typed text, with no user_id, unlike getProductList.
     */
    @FormUrlEncoded
    @POST("filter/suggestion")
    fun getSuggestion(@Field("query") query: String?): Observable<Model>

}
