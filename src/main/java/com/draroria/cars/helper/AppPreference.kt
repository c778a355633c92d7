/*
 * Wraps the app's default SharedPreferences as a process-wide singleton held in the companion's
 * mInstance, storing strings, booleans and a Gson-serialized User. initialize must run first:
 * getInstance alone creates an object whose preferences are null, and every accessor dereferences
 * them with !!. Writes use apply, so they are asynchronous.
 */
package com.draroria.cars.helper

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import com.draroria.cars.data.models.response.User
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class AppPreference private constructor() {

    private var sharedPreferences: SharedPreferences? = null
    private var editor: SharedPreferences.Editor? = null

    fun initialize(context: Context): AppPreference {
        // Rebuilds the singleton when it is absent or has no preferences, so an object made by
        // getInstance is replaced; callers must use the returned instance.
        if (mInstance==null||mInstance?.sharedPreferences == null) {
            mInstance = AppPreference()
            mInstance!!.sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(context)
        }
        return mInstance!!
    }

    fun write(data: String, key: String) {
        sharedPreferences!!.edit().putString(key, data).apply()
    }

    fun write(data: Boolean?, key: String) {
        val editor = sharedPreferences!!.edit()
        // data must be non-null, or the !! throws.
        editor.putBoolean(key, data!!).apply()

    }

    fun read(key: String): String? {
        return sharedPreferences!!.getString(key, "")
    }

    fun readBoolean(key: String): Boolean {
        return sharedPreferences!!.getBoolean(key, false)
    }


    /* *********** USER *******************/

    fun addUser(user: User) {
        sharedPreferences!!.edit().putString(USER_DATA, Gson().toJson(user)).apply()
    }

    fun getUser(): User {
        var user: User = User()
        val data = sharedPreferences!!.getString(USER_DATA, "")
        // An empty string means no user was saved, so a default User() is returned instead of
        // parsing.
        if (data != "") {
            val type = object : TypeToken<User>() {}.type
            user = Gson().fromJson<User>(data, type)
        }
        return user
    }


    fun clear(key: String) {
        sharedPreferences!!.edit().remove(key).apply()
    }


    fun clear() {
        sharedPreferences!!.edit().clear().apply()
    }

    companion object {

        private var mInstance: AppPreference? = null

        fun getInstance(): AppPreference {
                if (mInstance == null) {
                    mInstance = AppPreference()
                }
                return mInstance!!
            }
    }


}
