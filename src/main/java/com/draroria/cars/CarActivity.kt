/*
 * Runs the main screen: a bottom navigation bar bound to the navigation host, a hidden bottom
 * sheet, and a bottom layout shown or hidden through open and close. On creation it reads the
 * installed version name and, if the network is up, asks the server for the current version. A
 * mismatch raises a blocking update dialog. The isUp flag must track the bottom layout's
 * visibility for open and close to work. The pending version request is disposed in onDestroy.
 */
package com.draroria.cars

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.navigation.findNavController
import androidx.navigation.ui.setupWithNavController
import com.draroria.cars.data.models.response.Model
import com.draroria.cars.data.retrofit.ApiClient
import com.draroria.cars.helper.AppPreference
import com.draroria.cars.helper.Helper
import com.draroria.cars.helper.SUCCESS
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class CarActivity : AppCompatActivity() {
    /**
     * Set in initView from the bottomSheet view and started hidden; it is null until initView
     * runs.
     */
    var behaviour: BottomSheetBehavior<FrameLayout>? = null
    /**
     * Mirrors whether btmLayout is visible; initView sets it to false as it hides the layout, so
     * the guards in open and close match the view from the start.
     */
    var isUp = true
    /**
     * Installed version name, compared as text against the server's version; set before
     * updateVersion is called.
     */
    var versionCode: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_car)

        initView()

    }

    /**
     * Order matters: the version is read before the check starts, and the navigation listener is
     * installed after setupWithNavController so it replaces the listener that call sets.
     */
    private fun initView() {
        val layout = findViewById<FrameLayout>(R.id.btmLayout)
        layout.visibility = View.GONE
        isUp = false

        try {
            // If this lookup throws, or ApiClient.apiServices is null inside updateVersion, the
            // catch prints the error and skips the check; the navigation setup below still runs.
            val pInfo = this.packageManager.getPackageInfo(packageName, 0)
            versionCode = pInfo.versionName.toString()
            if (Helper.isNetworkAvailable(this)) {
                updateVersion()
            }
        } catch (e: Exception) {
            println("onCreate = $e")
        }

        // The listener set below replaces the selection listener installed here, so tab taps are
        // routed by the when block; this call still keeps the checked tab in step with destination
        // changes.
        findViewById<BottomNavigationView>(R.id.bottomView).setupWithNavController(findNavController(R.id.nav_host_fragment))

        behaviour = BottomSheetBehavior.from(findViewById<FrameLayout>(R.id.bottomSheet))
        // Starts hidden; nothing in this class shows it again.
        behaviour!!.state = BottomSheetBehavior.STATE_HIDDEN

        // Returning true marks the tapped item as selected; returning false leaves the previous
        // tab highlighted.
        findViewById<BottomNavigationView>(R.id.bottomView).setOnNavigationItemSelectedListener { menuItem ->
            when (menuItem.itemId) {
                R.id.accountFragment -> {
                    if (AppPreference.getInstance().readBoolean("login")) {
                        findNavController(R.id.nav_host_fragment).navigate(R.id.accountFragment)
                    } else {
                        // Not logged in: open the login page instead of the account tab
                        val intent = Intent(this@CarActivity, LaunchActivity::class.java)
                        intent.putExtra("indent-data", "LoginPage")
                        startActivity(intent)
                        // The account tab was not opened, so false keeps the highlight on the
                        // current tab.
                        return@setOnNavigationItemSelectedListener false
                    }
                }
                R.id.categoryFragment -> findNavController(R.id.nav_host_fragment).navigate(R.id.categoryFragment)
                R.id.dialogMenu -> {
                    // No navigation happens here; the search request goes out as a local
                    // "search_vehicle" broadcast, and the item still shows as selected because the
                    // lambda falls through to true.
                    val intent = Intent("search_vehicle")
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
                }
                R.id.homeFragment -> findNavController(R.id.nav_host_fragment).navigate(R.id.homeFragment)
                R.id.myorderFragment -> findNavController(R.id.nav_host_fragment).navigate(R.id.myorderFragment)
                else -> {
                }
            }
            return@setOnNavigationItemSelectedListener true
        }


    }

    /**
     * Shows the bottom layout only when it is hidden; repeated calls do nothing.
     */
    fun open() {
        if (!isUp) {
            val layout = findViewById<FrameLayout>(R.id.btmLayout)
            layout.visibility = View.VISIBLE
            isUp = !isUp
        }
    }

    /**
     * Hides the bottom layout only when it is shown; repeated calls do nothing.
     */
    fun close() {
        if (isUp) {
            isUp = !isUp
            val layout = findViewById<FrameLayout>(R.id.btmLayout)
            layout.visibility = View.GONE
        }
    }

    /**
     * The View argument is unused; the signature has the click-handler form.
     */
    fun onBack(view: View) {
        onBackPressed()
    }

    /**
     * The version request, disposed with this activity so that its reply never reaches a dead
     * window.
     */
    private var versionCheck: Disposable? = null

    /**
     * Disposing first drops any reply still in flight before the activity is torn down.
     */
    override fun onDestroy() {
        versionCheck?.dispose()
        super.onDestroy()
    }

    private fun updateVersion() {
        // The request runs on the io scheduler, and its reply is delivered on the main thread so
        // the dialog can be shown.
        versionCheck = ApiClient.apiServices!!
            .appUpdateVersion()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<Model> {
                override fun accept(model: Model) {
                    // Only a reply whose status equals SUCCESS is acted on; any other reply is
                    // ignored.
                    if (model.status != null && model.status == SUCCESS) {
                        // Any version other than the installed one forces an update
                        if ("${model.version}" != versionCode) {
                            updateDialog(this@CarActivity)
                        }
                    }
                }
            }, object : Consumer<Throwable> {
                // A failed version request leaves the shop usable.
                override fun accept(e: Throwable) {
                    e.printStackTrace()
                }
            })
    }

    /**
     * The dialog cannot be dismissed by Back or by touching outside it; its only button opens the
     * app's store page.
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
                // Finishing after launching the store keeps the outdated screen from being used.
                finish()
            })
        val alertDialog = builder.create()
        alertDialog.setCanceledOnTouchOutside(false)
        alertDialog.show()
    }
}
