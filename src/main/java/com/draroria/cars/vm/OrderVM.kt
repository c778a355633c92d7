/*
 * Cart, address and checkout requests are forwarded to respo without any changes or stored state.
 * Checkout is the only call that takes a Checkout rather than an Input.
 */
package com.draroria.cars.vm

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.draroria.cars.CarRespository
import com.draroria.cars.data.models.request.Input
import com.draroria.cars.data.models.response.Checkout
import com.draroria.cars.data.models.response.Model

class OrderVM(var respo: CarRespository) : ViewModel() {

    /**
     * With no declared type, this returns whatever respo.privateAddAddress returns. The same goes
     * for address, getCartList, countryList and getStateList.
     */
    fun addAddress(input: Input) = respo.privateAddAddress(input)

    val address get() = respo.privateGetAddress()

    fun updateCart(input: Input): LiveData<Model> = respo.privateUpdateCart(input)

    fun removeCart(input: Input): LiveData<Model> = respo.privateRemoveCart(input)

    fun checkoutCart(input: Checkout): LiveData<Model> = respo.privateCheckoutCart(input)

    fun getCartList() = respo.privateGetCart()

    /**
     * This is a getter, so each read calls respo.privateGetCountry() again.
     */
    val countryList get() = respo.privateGetCountry()

    fun getStateList(input: Input) = respo.privateGetState(input)


}
