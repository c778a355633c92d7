/*
 * Application subclass that initializes the AppPreference singleton with the application context
 * when the process starts.
 */
package com.draroria.cars.app

import android.app.Application
import com.draroria.cars.helper.AppPreference

class CarApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        AppPreference.getInstance().initialize(applicationContext)
    }

    override fun onTerminate() {
        super.onTerminate()
    }
}
