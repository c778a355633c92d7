/*
 * Shows the splash layout and then routes on LaunchActivity.PAGE. The value "LoginPage" navigates
 * to the login fragment through the navigation graph, and if that navigation throws, the activity
 * is finished. Any other value opens CarActivity after one second and finishes the hosting
 * activity.
 */
package com.draroria.cars.pages

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.Navigation
import com.draroria.cars.CarActivity
import com.draroria.cars.LaunchActivity
import com.draroria.cars.R
import com.draroria.cars.helper.Helper

class SplashFragment : Fragment() {

    var versionCode = ""

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.splash_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Logs the network state only; context!! means the fragment must be attached at this
        // point.
        println("Internet connection : ${Helper.isNetworkAvailable(context!!)}")
        when (LaunchActivity.PAGE) {
            "LoginPage" -> {
                try {
                    Navigation.findNavController(view).navigate(R.id.action_splashFragment2_to_loginFragment2)
                } catch (e: Exception) {
                    e.printStackTrace()
                    activity?.finish()
                }
            }
            else -> Handler().postDelayed(object : Runnable {
                // Posted on the Handler of the current thread, which here is the UI thread, and it
                // runs 1000 ms later.
                override fun run() {
                    // The safe calls skip starting and finishing if the fragment has no activity
                    // when the delay ends.
                    activity?.startActivity(Intent(this@SplashFragment.activity, CarActivity::class.java))
                    activity?.finish()
                }
            }, 1000)
        }


    }

}
