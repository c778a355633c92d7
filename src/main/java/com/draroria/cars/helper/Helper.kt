/*
 * Shared app utilities in one singleton: a connectivity check, a toast passthrough, a single
 * progress dialog, a sign-in gate that opens the login page, and two media-store helpers. One
 * helper turns a bitmap into a content Uri and the other turns a content Uri back into a file
 * path. The progress dialog is the only state here. showLoading closes any earlier dialog first,
 * so at most one is ever tracked, and hideLoading closes it.
 */
package com.draroria.cars.helper

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.net.Uri
import android.provider.MediaStore
import androidx.fragment.app.FragmentActivity
import com.draroria.cars.LaunchActivity

object Helper {

    /**
     * The dialog opened by showLoading; null when none is showing or after hideLoading.
     */
    private var loading: ProgressDialog? = null

    fun isNetworkAvailable(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A null active network counts as unavailable: the safe call yields null, and null == true
        // is false.
        return manager.activeNetworkInfo?.isConnected == true
    }

    fun printT(context: Context, message: String) = com.draroria.cars.helper.printT(context, message)

    fun showLoading(activity: FragmentActivity?) {
        hideLoading()
        // With a null activity the elvis returns before any dialog is made, so loading stays null
        // after the hideLoading above. The dialog is indeterminate and not cancelable, so only
        // hideLoading closes it.
        loading = ProgressDialog.show(activity ?: return, null, "Loading...", true, false)
    }

    fun hideLoading() {
        // The activity may already be gone, so a failed dismiss is ignored.
        try {
            loading?.dismiss()
        } catch (e: Exception) {
        }
        // This is cleared even when dismiss threw, so the next showLoading starts from nothing.
        loading = null
    }

    /**
     * Signed out, this opens the login page and returns false.
     */
    fun isUserIsLogined(activity: FragmentActivity): Boolean {
        if (AppPreference.getInstance().readBoolean(IS_LOGGED)) return true
        // The page to open is passed to LaunchActivity under the DATA extra.
        activity.startActivity(Intent(activity, LaunchActivity::class.java).putExtra(DATA, LOGIN_PAGE))
        return false
    }

    fun getImageUri(context: Context, bitmap: Bitmap): Uri {
        // insertImage stores the bitmap in the media store under the title "profile" and returns
        // the new item's Uri as a string, which is parsed below.
        val path = MediaStore.Images.Media.insertImage(context.contentResolver, bitmap, "profile", null)
        return Uri.parse(path)
    }

    fun getRealPath(uri: Uri, context: Context): String? {
        context.contentResolver.query(uri, arrayOf(MediaStore.Images.Media.DATA), null, null, null)?.use {
            // Only the first row's DATA column is used. A null cursor or a query with no rows
            // falls through to uri.path, and use closes the cursor on both paths.
            if (it.moveToFirst()) return it.getString(0)
        }
        return uri.path
    }
}
