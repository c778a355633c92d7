/*
 * Shows a change-password form for the user whose id arrives in the "ID" argument. The id is read
 * in initControl, which runs in onViewCreated after the view model is built. A click on the button
 * validates both fields, requires them to match, shows the spinner and observes resetPassword's
 * result. Success navigates to the login screen. Failure restores the button and spinner.
 */
package com.draroria.cars.pages

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.Navigation

import com.draroria.cars.CarFactory
import com.draroria.cars.CarRespository
import com.draroria.cars.R
import com.draroria.cars.data.models.request.Input
import com.draroria.cars.data.retrofit.ApiClient
import com.draroria.cars.helper.Helper
import com.draroria.cars.helper.SUCCESS
import com.draroria.cars.helper.validate
import com.draroria.cars.vm.AuthVM
import com.google.android.material.textfield.TextInputEditText

class ResetFragment : Fragment(), View.OnClickListener {
    var authModel: AuthVM? = null
    /**
     * Stays "" when no "ID" argument is given, and then that empty id is sent with the request.
     */
    var userId: String? = ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.change_password_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        authModel = ViewModelProviders.of(
            this,
            CarFactory(
                AuthVM(
                    CarRespository.getInstance(
                        activity,
                        ApiClient.apiServices
                    )
                )
            )
        )[AuthVM::class.java]
        initControl()
    }

    private fun initControl() {
        requireView().findViewById<Button>(R.id.signIn).setOnClickListener(this)
        // Only a present value overwrites the default, so userId never becomes null through this
        // path.
        if (arguments?.getString("ID") != null) {
            userId = arguments?.getString("ID")
        }
    }

    override fun onClick(v: View?) {
        when (v!!.id) {

            R.id.signIn -> {
                if (!requireView().findViewById<TextInputEditText>(R.id.pass).validate())
                    return
                if (!requireView().findViewById<TextInputEditText>(R.id.pass2).validate())
                    return
                // Runs only after both fields pass validate. A mismatch shows a message and ends
                // the click, and no request is sent.
                if (requireView().findViewById<TextInputEditText>(R.id.pass).text.toString() != requireView().findViewById<TextInputEditText>(
                        R.id.pass2
                    ).text.toString()
                )
                    return Helper.printT(activity!!, "Password and confirm password doesn't match")

                requireView().findViewById<ProgressBar>(R.id.progressBar).visibility =
                    View.VISIBLE
                requireView().findViewById<Button>(R.id.signIn).text = ""
                // Only password and id are named, so every other Input parameter must have a
                // default value.
                authModel?.resetPassword(
                    Input(
                        password = requireView().findViewById<TextInputEditText>(R.id.pass).text.toString(),
                        id = userId
                    )
                )?.observe(this, Observer {
                    if (it?.status == SUCCESS) {
                        // Navigation uses the action id defined for this fragment in the nav
                        // graph. On success the message must be non-null because of the assertion
                        // below.
                        Navigation.findNavController(requireView())
                            .navigate(R.id.action_resetFragment_to_loginFragment2)
                        Helper.printT(activity!!, it.message!!)
                    } else {
                        // Reverses the busy state set before the request, which cleared the label
                        // and showed the spinner.
                        requireView().findViewById<Button>(R.id.signIn).text = "Change Password"
                        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility =
                            View.GONE
                        Helper.printT(activity!!, "FAIL")
                    }
                })
            }
        }
    }
}
