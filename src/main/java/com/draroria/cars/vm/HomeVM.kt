/*
 * Home-screen data comes from respo through one-line delegates, covering listings, brands, search,
 * wishlist, vehicle lookup by manufacturer and year, and cart changes. Each delegate returns
 * respo's LiveData<Model> unchanged. Values read through the get() properties are fetched again on
 * every access rather than stored.
 */
package com.draroria.cars.vm

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.draroria.cars.CarRespository
import com.draroria.cars.data.models.request.Input
import com.draroria.cars.data.models.response.Model

class HomeVM(var respo: CarRespository):ViewModel(){

    /**
     * This is a getter, not a field, so every read calls respo.privateGetHomeList() again. Keep
     * the returned LiveData if a screen should observe a single request.
     */
    val homeList: LiveData<Model> get() = respo.privateGetHomeList()

    fun getWishList(input: Input): LiveData<Model> = respo.privateWishList()

    val moreBrands: LiveData<Model> get() = respo.privateGetMoreBrands()

    fun getMoreProducts(input: Input): LiveData<Model> = respo.privateGetMoreProducts(input)

    fun addWishList(input: Input): LiveData<Model> = respo.privateAddWishList(input)

    fun removeWishList(input: Input): LiveData<Model> = respo.privateRemoveWishList(input)

    fun getSearchSuggestion(input: Input): LiveData<Model> = respo.privateSearchSuggestion(input)

    /**
     * This is a getter like homeList, so each read of categoryList, orderList or manufacturer asks
     * respo anew.
     */
    val categoryList: LiveData<Model> get() = respo.privateGetCategoryList()

    val orderList: LiveData<Model> get() = respo.privateGetOrderlist()

    fun search(input: Input):LiveData<Model> = respo.privateSearch(input)

    fun find(input: Input):LiveData<Model> = respo.privateFind(input)

    val manufacturer: LiveData<Model> get() = respo.privateGetManufacturer()

    /**
     * count, the wishlist calls and the cart calls reach the same respo methods as ProductVM
     * and OrderVM. Changing those respo methods changes all of these view models at once.
     */
    val count: LiveData<Model> get() = respo.privateCount()

    /**
     * Input narrows the vehicles returned, and getYear below takes an Input in the same way.
     */
    fun getVehicle(input: Input): LiveData<Model> = respo.privateGetVehicleByManufactor(input)

    fun getYear(input: Input): LiveData<Model> = respo.privateGetYearByVehicleCall(input)

    fun updateCart(input: Input): LiveData<Model> = respo.privateUpdateCart(input)

    fun removeCart(input: Input): LiveData<Model> = respo.privateRemoveCart(input)

    /**
     * With no Input, the filter data depends only on respo.
     */
    fun filterdata(): LiveData<Model> = respo.privateFilterdata()

}
