/*
 * Returns the single model it was built with for any requested ViewModel class, through an
 * unchecked cast.
 */
package com.draroria.cars

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class CarFactory(private var model: Any) : ViewModelProvider.NewInstanceFactory() {

    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        return model as T
    }
}
