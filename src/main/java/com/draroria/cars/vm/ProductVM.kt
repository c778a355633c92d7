/*
 * Product detail, wishlist toggling, the count and cart edits are all delegated to respo. Each
 * delegate returns its LiveData<Model> directly, and the view model keeps nothing between calls.
 */
package com.draroria.cars.vm

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.draroria.cars.CarRespository
import com.draroria.cars.data.models.request.Input
import com.draroria.cars.data.models.response.Model

class ProductVM(var respo: CarRespository):ViewModel() {
    fun getProductDetails(input: Input): LiveData<Model> = respo.privateGetProductDetails(input)

    fun addWishList(input: Input): LiveData<Model> = respo.privateAddWishList(input)

    fun removeWishList(input: Input): LiveData<Model> = respo.privateRemoveWishList(input)

    /**
     * Because count has a getter, every read calls respo.privateCount() again.
     */
    val count: LiveData<Model> get() = respo.privateCount()

    fun updateCart(input: Input): LiveData<Model> = respo.privateUpdateCart(input)

    fun removeCart(input: Input): LiveData<Model> = respo.privateRemoveCart(input)

}
