/*
 * Account actions (login, registration, password recovery and reset, and reading or changing the
 * profile) are passed straight to the injected respo. Each one hands back respo's LiveData<Model>
 * for the caller to observe. The view model holds no state and caches nothing between calls.
 */
package com.draroria.cars.vm

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.draroria.cars.CarRespository
import com.draroria.cars.data.models.request.Input
import com.draroria.cars.data.models.response.Model

class AuthVM(var respo: CarRespository) : ViewModel() {
    fun login(input: Input): LiveData<Model> {
        return respo.privateLoginCall(input)
    }

    fun register(input: Input): LiveData<Model> {
        return respo.privateRegisterCall(input)
    }

    fun forgot(input: Input): LiveData<Model> {
        return respo.privateForgotCall(input)
    }

    fun resetPassword(input: Input): LiveData<Model> {
        return respo.privateResetPasswordCall(input)
    }

    /**
     * This takes no Input, so which profile comes back is left entirely to respo.
     */
    fun getProfile(): LiveData<Model> = respo.privateGetProfile()

    fun updateProfile(input: Input): LiveData<Model> = respo.privateUpdateProfile(input)
    fun updatePassword(input: Input): LiveData<Model> = respo.privateUpdatePassword(input)

}
