/*
 * Gives screens one process-wide entry point for the app's network requests: each public call
 * forwards to a private method that starts one request through apiService and returns a fresh
 * LiveData for its result. Every request follows the same path. The service call is subscribed on
 * a background scheduler, its result is moved to the main thread, and the Model is set on the
 * LiveData. A failure prints its stack trace instead and leaves the LiveData without a value.
 * Several requests read the stored user's userId from AppPreference at call time, and with a null
 * apiService no request starts at all.
 */
package com.draroria.cars

import android.annotation.SuppressLint
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.draroria.cars.data.models.request.Input
import com.draroria.cars.data.models.response.Checkout
import com.draroria.cars.data.models.response.Model
import com.draroria.cars.data.retrofit.ApiService
import com.draroria.cars.helper.AppPreference
import com.draroria.cars.helper.Helper
import com.draroria.cars.helper.printModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Holds the service used for every request. context is a field, but no method here reads it, and
 * getInstance always builds the instance with a null context.
 */
class CarRespository(var context: FragmentActivity?, var apiService: ApiService?) {

    companion object {

        @Volatile
        private var instance: CarRespository? = null

        /**
         * Returns the single shared repository. Only the first call's apiService is kept, and later
         * arguments are ignored; no context is kept, so no screen outlives its activity through
         * this process-wide instance. If the first caller passed a null apiService,
         * every request through this instance is skipped or fails for the life of the process.
         */
        fun getInstance(context: FragmentActivity?, apiService: ApiService?): CarRespository {
            // Fast path: once the instance is set, it is returned without taking the lock.
            if (instance != null) return instance!!
            synchronized(this) {
                // Checked again under the lock because two threads can both pass the first check;
                // only the first to enter creates the instance, so this method makes exactly one.
                if (instance == null) instance = CarRespository(null, apiService)
                return instance!!
            }
        }

    }

    /**
     * Each public method below forwards to one private request method and narrows its
     * MutableLiveData to LiveData, so callers can observe the result but not set it. Every call
     * starts a new request and returns a new LiveData, so an observer of an older LiveData never
     * sees a newer request's result.
     */
    fun privateLoginCall(input: Input): LiveData<Model> {
        return loginApiCall(input)
    }

    fun privateRegisterCall(input: Input): LiveData<Model> {
        return registerApiCall(input)
    }

    fun privateForgotCall(input: Input): LiveData<Model> {
        return forgotApiCall(input)
    }

    fun privateFilterdata(): LiveData<Model> {
        return filterdata()
    }

    fun privateResetPasswordCall(input: Input): LiveData<Model> {
        return resetPassword(input)
    }

    fun privateGetHomeList(): LiveData<Model> {
        return getHomeList()
    }

    fun privateGetCategoryList(): LiveData<Model> {
        return getCategoryList()
    }

    fun privateWishList(): LiveData<Model> {
        return getWishList()
    }

    fun privateGetMoreBrands(): LiveData<Model> {
        return getMoreBrands()
    }

    /**
     * privateGetMoreProducts and privateSearch both route to getProducts, so they send the same
     * request and differ only in how the caller fills the Input.
     */
    fun privateGetMoreProducts(input: Input): LiveData<Model> {
        return getProducts(input)
    }

    fun privateAddWishList(input: Input): LiveData<Model> {
        return addWishList(input)
    }

    fun privateRemoveWishList(input: Input): LiveData<Model> {
        return removeWishList(input)
    }

    fun privateSearchSuggestion(input: Input): LiveData<Model> {
        return getSearchSuggestion(input)
    }

    fun privateFind(input: Input): LiveData<Model> {
        return getFindProducts(input)
    }

    fun privateSearch(input: Input): LiveData<Model> {
        return getProducts(input)
    }

    fun privateGetOrderlist(): LiveData<Model> {
        return getOrderlist()
    }

    fun privateGetProfile(): LiveData<Model> {
        return getProfile()
    }

    fun privateUpdateProfile(input: Input): LiveData<Model> {
        return updateProfile(input)
    }

    fun privateUpdatePassword(input: Input): LiveData<Model> {
        return updatePassword(input)
    }

    fun privateGetManufacturer(): LiveData<Model> {
        return getManufacturer()
    }

    fun privateCount(): LiveData<Model> {
        return getCount()
    }

    fun privateGetYearByVehicleCall(input: Input): LiveData<Model> {
        return getYearByVehicleCall(input)
    }

    fun privateGetVehicleByManufactor(input: Input): LiveData<Model> {
        return getVehicleByManufactorCall(input)
    }

    fun privateUpdateCart(input: Input): LiveData<Model> {
        return updateCart(input)
    }

    fun privateRemoveCart(input: Input): LiveData<Model> {
        return removeCart(input)
    }

    fun privateGetCart(): LiveData<Model> {
        return getCartList()
    }

    fun privateGetCountry(): LiveData<Model> {
        return getCountryList()
    }

    fun privateGetState(input: Input): LiveData<Model> {
        return getStateList(input)
    }

    fun privateGetProductDetails(input: Input): LiveData<Model> {
        return getProductDetails(input)
    }

    fun privateAddAddress(input: Input): LiveData<Model> {
        return addAddress(input)
    }

    fun privateGetAddress(): LiveData<Model> {
        return getAddress()
    }

    /**
     * The only entry point taking a Checkout instead of an Input.
     */
    fun privateCheckoutCart(input: Checkout): LiveData<Model> {
        return checkout(input)
    }

    /**
     * CheckResult is suppressed because the Disposable returned by subscribe is not stored.
     * Nothing in this class can cancel the request, so it runs until the service call completes or
     * fails, whether or not anyone still observes the LiveData. The same holds for every request
     * method below.
     */
    @SuppressLint("CheckResult")
    private fun getProductDetails(input: Input): MutableLiveData<Model> {
        // A new holder is made per call and returned before the request finishes; observers see
        // the result only once the subscription assigns value.
        val userData = MutableLiveData<Model>()
        // With a null apiService the block is skipped and the empty LiveData is returned at once.
        apiService?.let {
            val productId = input.productId
            // If no user is stored, an empty string is sent instead of failing. getCartList,
            // removeCart, getProducts, getFindProducts and getAddress behave the same way.
            val userId = AppPreference.getInstance()?.getUser()?.userId?: ""
            // subscribeOn(Schedulers.io()) keeps the call off the main thread.
            // observeOn(mainThread) is needed because assigning LiveData.value is only allowed on
            // the main thread and throws elsewhere. If productDetails returns null, the safe calls
            // skip the subscription entirely.
            it.productDetails(productId,userId)?.subscribeOn(Schedulers.io())?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe(
                    {
                        // On success the response Model becomes the LiveData's value and is
                        // delivered to its active observers.
                        userData.value = it
                    },
                    {
                        // On failure the error is printed and Helper.hideLoading is called. The
                        // LiveData keeps no value, so an observer waiting on it receives nothing.
                        it.printStackTrace()
                        Helper.hideLoading()
                    })
        }
        return userData

    }

    @SuppressLint("CheckResult")
    private fun loginApiCall(input: Input): MutableLiveData<Model> {
        val userData = MutableLiveData<Model>()
        apiService?.let {
            // username and password come straight from Input and no stored user is read, so this
            // call does not need a saved user.
            it.login(input.username, input.password)?.subscribeOn(Schedulers.io())?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe(
                    {
                        userData.value = it
                    },
                    {
                        it.printStackTrace()
                        Helper.hideLoading()
                    })
        }
        return userData
    }

    @SuppressLint("CheckResult")
    private fun getOrderlist(): MutableLiveData<Model> {
        val userData = MutableLiveData<Model>()
        apiService?.let {
            // Unlike getProductDetails, the userId here is read with !!. If
            // AppPreference.getInstance() or getUser() returns null, a NullPointerException is
            // thrown on the calling thread before any request starts. getProfile, getCount,
            // addWishList, removeWishList and getWishList read it the same way.
            it.getOrderlist(
                AppPreference.getInstance()!!.getUser()!!.userId)?.subscribeOn(Schedulers.io())?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe(
                    {
                        userData.value = it
                    },
                    {
                        it.printStackTrace()
                        Helper.hideLoading()
                    })
        }
        return userData
    }

    @SuppressLint("CheckResult")
    private fun getProfile(): MutableLiveData<Model> {
        val userData = MutableLiveData<Model>()
        apiService?.let {
            it.getProfile(
                AppPreference.getInstance()!!.getUser()!!.userId)?.subscribeOn(Schedulers.io())?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe(
                    {
                        userData.value = it
                    },
                    {
                        it.printStackTrace()
                        Helper.hideLoading()
                    })
        }
        return userData
    }

    @SuppressLint("CheckResult")
    private fun updateProfile(input: Input): MutableLiveData<Model> {
        val userData = MutableLiveData<Model>()
        apiService?.let {
            // The user comes from input.userId rather than from AppPreference, so the caller
            // decides which user is updated; img is forwarded as given.
            it.updateProfile(
                input.userId,
                input.firstName,
                input.lastName,
                input.img


            )?.subscribeOn(Schedulers.io())?.observeOn(AndroidSchedulers.mainThread())?.subscribe(
                {
                    userData.value = it
                },
                {
                    it.printStackTrace()
                    Helper.hideLoading()
                })
        }
        return userData
    }

    @SuppressLint("CheckResult")
    private fun updatePassword(input: Input): MutableLiveData<Model> {
        val userData = MutableLiveData<Model>()
        apiService?.let {
            // input.id identifies the user here. password, Npassword and Cpassword are passed
            // through as given, with no matching check between the new and confirm values in this
            // method.
            it.updatePassword(
                input.id,
                input.password,
                input.Npassword,
                input.Cpassword


            )?.subscribeOn(Schedulers.io())?.observeOn(AndroidSchedulers.mainThread())?.subscribe(
                {
                    userData.value = it
                },
                {
                    it.printStackTrace()
                    Helper.hideLoading()
                })
        }
        return userData
    }

    @SuppressLint("CheckResult")
    private fun getManufacturer(): MutableLiveData<Model> {
        val userData = MutableLiveData<Model>()
        apiService?.let {
            // Takes no Input and no user, so every call sends the same request; filterdata and
            // getCountryList are alike in this.
            it.getManufacturer()?.subscribeOn(Schedulers.io())?.observeOn(AndroidSchedulers.mainThread())?.subscribe(
                {
                    userData.value = it
                },
                {
                    it.printStackTrace()
                    Helper.hideLoading()
                })
        }
        return userData
    }

    @SuppressLint("CheckResult")
    private fun getCount(): MutableLiveData<Model> {
        val userData = MutableLiveData<Model>()
        apiService?.let {
            it.getCounts(AppPreference.getInstance()!!.getUser()!!.userId)?.subscribeOn(Schedulers.io())?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe(
                    {
                        userData.value = it
                    },
                    {
                        it.printStackTrace()
                        Helper.hideLoading()
                    })
        }
        return userData
    }

    @SuppressLint("CheckResult")
    private fun getVehicleByManufactorCall(input: Input): MutableLiveData<Model> {
        val userData = MutableLiveData<Model>()
        apiService?.let {
            it.getVehicleByManufactor(input.manufacturerId)?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())?.subscribe(
                {
                    userData.value = it
                },
                {
                    it.printStackTrace()
                    Helper.hideLoading()
                })
        }
        return userData
    }

    @SuppressLint("CheckResult")
    private fun updateCart(input: Input): MutableLiveData<Model> {
        val userData = MutableLiveData<Model>()
        apiService?.let {
            // Unlike removeCart and getCartList, nothing is read from AppPreference here;
            // input.id, productId and quantity all come from the caller.
            it.updateCart(
                input.id,
                input.productId,
                input.quantity,
                ""
            )?.subscribeOn(Schedulers.io())?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe(
                    {
                        userData.value = it
                    },
                    {
                        it.printStackTrace()
                        Helper.hideLoading()
                    })
        }
        return userData
    }

    @SuppressLint("CheckResult")
    private fun removeCart(input: Input): MutableLiveData<Model> {
        val userData = MutableLiveData<Model>()
        apiService?.let {

            val userId = AppPreference.getInstance()?.getUser()?.userId?: ""

            // The stored userId is passed before productId, while removeWishList passes productId
            // first.
            it.clearCart(
                userId,
                input.productId
            )?.subscribeOn(Schedulers.io())?.observeOn(AndroidSchedulers.mainThread())?.subscribe(
                {
                    userData.value = it
                },
                {
                    it.printStackTrace()
                    Helper.hideLoading()
                })
        }
        return userData
    }

    @SuppressLint("CheckResult")
    private fun filterdata(): MutableLiveData<Model> {
        val userData = MutableLiveData<Model>()
        apiService?.let {
            it.filterdata()?.subscribeOn(Schedulers.io())?.observeOn(AndroidSchedulers.mainThread())?.subscribe(
                {
                    userData.value = it
                },
                {
                    it.printStackTrace()
                    Helper.hideLoading()
                })
        }
        return userData
    }

    @SuppressLint("CheckResult")
    private fun getCartList(): MutableLiveData<Model> {
        val cartData = MutableLiveData<Model>()
        apiService?.let {
            val userId = AppPreference.getInstance()?.getUser()?.userId?: ""

            it.getCart(userId)?.subscribeOn(Schedulers.io())?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe(
                    {
                        cartData.value = it
                    },
                    {
                        it.printStackTrace()
                        Helper.hideLoading()
                    })
        }
        return cartData
    }

    @SuppressLint("CheckResult")
    private fun getCountryList(): MutableLiveData<Model> {
        val cartData = MutableLiveData<Model>()
        apiService?.let {
            it.getCountry()?.subscribeOn(Schedulers.io())?.observeOn(AndroidSchedulers.mainThread())?.subscribe(
                {
                    cartData.value = it
                },
                {
                    it.printStackTrace()
                    Helper.hideLoading()
                })
        }
        return cartData
    }

    @SuppressLint("CheckResult")
    private fun getStateList(inputData: Input): MutableLiveData<Model> {
        val cartData = MutableLiveData<Model>()
        apiService?.let {
            // Only country_id is read from inputData; every other field is ignored.
            it.getState(inputData.country_id)?.subscribeOn(Schedulers.io())?.observeOn(AndroidSchedulers.mainThread())?.subscribe(
                {
                    cartData.value = it
                },
                {
                    it.printStackTrace()
                    Helper.hideLoading()
                })
        }
        return cartData
    }

    @SuppressLint("CheckResult")
    private fun getYearByVehicleCall(input: Input): MutableLiveData<Model> {
        val userData = MutableLiveData<Model>()
        apiService?.let {
            it.getYearByVehicle(input.manufacturerId)?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())?.subscribe(
                {
                    userData.value = it
                },
                {
                    it.printStackTrace()
                    Helper.hideLoading()
                })
        }
        return userData
    }

    @SuppressLint("CheckResult")
    private fun addWishList(input: Input): MutableLiveData<Model> {
        val userData = MutableLiveData<Model>()
        apiService?.let {
            // The stored userId comes first, then productId, the reverse of the order used in
            // removeWishList.
            it.addWishList(
                AppPreference.getInstance()!!.getUser()!!.userId,
                input.productId,
            )?.subscribeOn(Schedulers.io())?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe(
                    {
                        userData.value = it
                    },
                    {
                        it.printStackTrace()
                        Helper.hideLoading()
                    })
        }
        return userData
    }

    @SuppressLint("CheckResult")
    private fun removeWishList(input: Input): MutableLiveData<Model> {
        val userData = MutableLiveData<Model>()
        apiService?.let {
            it.removeWishList(
                input.productId,
                AppPreference.getInstance()!!.getUser()!!.userId,
            )?.subscribeOn(Schedulers.io())?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe(
                    {
                        userData.value = it
                    },
                    {
                        it.printStackTrace()
                        Helper.hideLoading()
                    })
        }
        return userData
    }

    @SuppressLint("CheckResult")
    private fun registerApiCall(input: Input): MutableLiveData<Model> {
        val userData = MutableLiveData<Model>()
        apiService?.let {
            // No stored user is read, so this request can run before any user has been saved.
            it.registerUser(
                input.username,
                input.surname,
                input.address,
                input.phone,
                input.email,
                input.password,
            )?.subscribeOn(Schedulers.io())?.observeOn(AndroidSchedulers.mainThread())?.subscribe(
                {
                    userData.value = it
                },
                {
                    it.printStackTrace()
                    Helper.hideLoading()
                })
        }
        return userData
    }

    @SuppressLint("CheckResult")
    private fun forgotApiCall(
        input: Input,
    ): MutableLiveData<Model> {
        val userData = MutableLiveData<Model>()
        apiService?.let {
            it.forgetPassword(input.email)?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())?.subscribe(
                {
                    userData.value = it
                },
                {
                    // Unlike most methods here, the failure handler only prints the stack trace
                    // and does not call Helper.hideLoading; resetPassword behaves the same way.
                    it.printStackTrace()
                })
        }
        return userData
    }

    @SuppressLint("CheckResult")
    private fun resetPassword(input: Input): MutableLiveData<Model> {
        val userData = MutableLiveData<Model>()
        apiService?.let {
            // Only input.id and input.password are sent. Unlike updatePassword, there is no
            // current or confirm value.
            it.resetPassword(input.id, input.password)?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())?.subscribe(
                {
                    userData.value = it
                },
                {
                    it.printStackTrace()
                })
        }
        return userData
    }

    @SuppressLint("CheckResult")
    private fun getHomeList(): MutableLiveData<Model> {
        val homeList = MutableLiveData<Model>()
        // Here the scheduler chain is applied to the value of the let block, which is the service
        // call's return. If apiService is null, let yields null and every later ?. call is
        // skipped, with the same result as the earlier shape. getCategoryList and every method
        // after it use this form.
        apiService?.let {
            // Unlike getProductDetails, there is no fallback here: a missing preference or user
            // forwards null as the userId.
            val userId = AppPreference.getInstance()?.getUser()?.userId
            it.getHomeList(userId)
        }?.subscribeOn(Schedulers.io())?.observeOn(AndroidSchedulers.mainThread())?.subscribe(
            {
                homeList.value = it
            },
            {
                it.printStackTrace()
                Helper.hideLoading()
            })
        return homeList
    }

    @SuppressLint("CheckResult")
    private fun getCategoryList(): MutableLiveData<Model> {
        val categoryList = MutableLiveData<Model>()
        apiService?.let {
            it.getCategory()
        }?.subscribeOn(Schedulers.io())?.observeOn(AndroidSchedulers.mainThread())?.subscribe(
            {
                categoryList.value = it
            },
            {
                it.printStackTrace()
                Helper.hideLoading()
            })
        return categoryList
    }

    @SuppressLint("CheckResult")
    private fun getWishList(): MutableLiveData<Model> {
        val homeList = MutableLiveData<Model>()
        apiService?.let {
            it.getWishList(AppPreference.getInstance()!!.getUser()!!.userId)
        }?.subscribeOn(Schedulers.io())?.observeOn(AndroidSchedulers.mainThread())?.subscribe(
            {
                homeList.value = it
            },
            {
                it.printStackTrace()
                Helper.hideLoading()
            })
        return homeList
    }

    @SuppressLint("CheckResult")
    private fun getMoreBrands(): MutableLiveData<Model> {
        val homeList = MutableLiveData<Model>()
        apiService?.let {
            it.getMoreBrands()
        }?.subscribeOn(Schedulers.io())?.observeOn(AndroidSchedulers.mainThread())?.subscribe(
            {
                homeList.value = it
            },
            {
                it.printStackTrace()
                Helper.hideLoading()
            })
        return homeList
    }

    @SuppressLint("CheckResult")
    private fun getProducts(input: Input): MutableLiveData<Model> {
        val productList = MutableLiveData<Model>()
        apiService?.let {
            // query carries whatever text the caller set. No field from brand_id through offset is
            // checked or defaulted here; each is forwarded unchanged.
            val query = input.query
            val userId = AppPreference.getInstance()?.getUser()?.userId?: ""

            // This chain subscribes on Schedulers.computation() instead of io(), as
            // getFindProducts also does.
            it.getProductList(
                query,
                userId,
                input.brand_id,
                input.category_id,
                input.type,
                input.vehicleModel,
                input.vehicleYear,
                input.manufacture,
                input.minPrice,
                input.maxPrice,
                input.limit,
                input.offset
            )
        }?.subscribeOn(Schedulers.computation())?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(
                {
                    productList.value = it
                },
                {
                    it.printStackTrace()
                    Helper.hideLoading()
                })
        return productList
    }

    @SuppressLint("CheckResult")
    private fun getFindProducts(input: Input): MutableLiveData<Model> {
        val userData = MutableLiveData<Model>()
        apiService?.let {
            // Besides the stored userId, only manufacturerId, vehicleId, vehicleYear, category and
            // text are read from input.
            val userId = AppPreference.getInstance()?.getUser()?.userId?: ""
            it.getFindProducts(
                userId,
                input.manufacturerId,
                input.vehicleId,
                input.vehicleYear,
                input.category,
                input.text
            )
        }?.subscribeOn(Schedulers.computation())?.observeOn(AndroidSchedulers.mainThread())?.subscribe(
            {
                userData.value = it
            },
            {
                it.printStackTrace()
                Helper.hideLoading()
            })
        return userData
    }

    @SuppressLint("CheckResult")
    private fun getSearchSuggestion(input: Input): MutableLiveData<Model> {
        val searchSuggestionList = MutableLiveData<Model>()
        apiService?.let {
            // Only input.query is sent, with no userId. The request subscribes on
            // Schedulers.newThread(), which starts a new thread for each call, as checkout,
            // addAddress and getAddress also do.
            it.getSuggestion(input.query)
        }?.subscribeOn(Schedulers.newThread())?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(
                {
                    searchSuggestionList.value = it
                },
                {
                    it.printStackTrace()
                    Helper.hideLoading()
                })
        return searchSuggestionList
    }

    @SuppressLint("CheckResult")
    private fun checkout(inputData: Checkout): MutableLiveData<Model> {
        val cartData = MutableLiveData<Model>()
        apiService?.let {
            // inputData is handed over whole; no field of the Checkout is read or checked in this
            // method.
            it.checkout(inputData)
        }?.subscribeOn(Schedulers.newThread())?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(
                {
                    cartData.value = it
                },
                {
                    it.printStackTrace()
                    Helper.hideLoading()
                })
        return cartData
    }

    @SuppressLint("CheckResult")
    private fun addAddress(input: Input): MutableLiveData<Model> {
        // printModel runs synchronously on the caller's thread before the request starts, and it
        // runs even when apiService is null.
        printModel(input)
        val addAddressData = MutableLiveData<Model>()
        apiService?.let {
            // input.id and ten address fields, from pincode through state_code, are forwarded in
            // this order. Nothing is read from AppPreference, so the caller supplies id.
            it.addAddress(
                input.id,
                input.pincode,
                input.address,
                input.area,
                input.landmark,
                input.city,
                input.name,
                input.mobile,
                input.addr_type,
                input.country_id,
                input.state_code
            )
        }?.subscribeOn(Schedulers.newThread())?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(
                {
                    addAddressData.value = it
                },
                {
                    it.printStackTrace()
                    Helper.hideLoading()
                })
        return addAddressData
    }

    @SuppressLint("CheckResult")
    private fun getAddress(): MutableLiveData<Model> {
        val getAddressData = MutableLiveData<Model>()
        apiService?.let {
            val userId = AppPreference.getInstance()?.getUser()?.userId?: ""
            // Reads the stored userId the same way getCartList does, so the list returned is for
            // whichever user is currently saved.
            it.getAddress(userId)
        }?.subscribeOn(Schedulers.newThread())?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(
                {
                    getAddressData.value = it
                },
                {
                    it.printStackTrace()
                    Helper.hideLoading()
                })
        return getAddressData
    }

}
