/*
 * Runs the launch screen. When it is started with the "indent-data" extra set to "LoginPage", as
 * CarActivity does for logged-out users, it records that page in the shared PAGE value and skips
 * the version check. Otherwise it reads the installed version and, if the network is up, runs the
 * same server version check and blocking update dialog as CarActivity. The pending request is
 * disposed in onDestroy.
 */
package com.draroria.cars

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.draroria.cars.data.models.response.Model
import com.draroria.cars.data.retrofit.ApiClient
import com.draroria.cars.helper.Helper
import com.draroria.cars.helper.SUCCESS
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class LaunchActivity : AppCompatActivity() {

    companion object {
        /**
         * Lives in the companion, so its value is shared by every instance for the life of the
         * process.
         */
        var PAGE = ""
    }

    /**
     * This default never reaches the comparison: updateVersion runs only after the installed
     * version name has been assigned here.
     */
    var versionCode: String = "1.2"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_luanch)

        // The login path records PAGE and returns without checking the version.
        if (intent.getStringExtra("indent-data") == "LoginPage") {
            PAGE = "LoginPage"
        } else {
            try {
                // A failed lookup, or a null ApiClient.apiServices inside updateVersion, is caught
                // and printed, and the check is skipped.
                val pInfo = this.packageManager.getPackageInfo(packageName, 0)
                versionCode = pInfo.versionName.toString()
                if (Helper.isNetworkAvailable(this)) {
                    updateVersion()
                }
            } catch (e: Exception) {
                println("onCreate = $e")
            }
        }
    }


    /**
     * The version request, disposed with this activity so that its reply never reaches a dead
     * window.
     */
    private var versionCheck: Disposable? = null

    override fun onDestroy() {
        versionCheck?.dispose()
        super.onDestroy()
    }

    private fun updateVersion() {
        versionCheck = ApiClient.apiServices!!
            .appUpdateVersion()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<Model> {
                override fun accept(model: Model) {
                    // Only a SUCCESS reply is compared; other replies are ignored.
                    if (model.status != null && model.status == SUCCESS) {
                        // Any version other than the installed one forces an update
                        if ("${model.version}" != versionCode) {
                            updateDialog(this@LaunchActivity)
                        }
                    }
                }
            }, object : Consumer<Throwable> {
                // Any failure is reported as "No Network Connection", including errors that come
                // from the server.
                override fun accept(e: Throwable) {
                    Helper.printT(this@LaunchActivity, "No Network Connection")
                    e.printStackTrace()
                }
            })
    }

    /**
     * Same blocking dialog as in CarActivity: it cannot be cancelled, and its button opens the
     * store page and then finishes this activity.
     */
    private fun updateDialog(activity: Activity) {
        val builder = AlertDialog.Builder(activity)
        builder.setTitle("We became better")
        builder.setMessage("The current version of the application is no longer supported !")
        builder.setCancelable(false)
        builder.setIcon(R.drawable.app_icon)
        builder.setPositiveButton("Update Now",
            DialogInterface.OnClickListener { di, i ->
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=com.draroria.cars")
                    )
                )
                finish()
            })
        val alertDialog = builder.create()
        alertDialog.setCanceledOnTouchOutside(false)
        alertDialog.show()
    }

}
