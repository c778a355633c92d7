/*
 * Shows a sign-up form and sends its values to the account service through AuthVM. onViewCreated
 * builds the view model before initControl attaches this fragment as the click listener, so
 * authModel is already set when a click arrives. One onClick handles both clickable views: one
 * pops back, and the other validates fields, shows the spinner and observes register's result. On
 * success the app restarts at LaunchActivity with the current task's activities finished. On
 * failure the spinner and button label are restored and a message is shown.
 */
package com.draroria.cars.pages

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.Navigation

import com.draroria.cars.CarFactory
import com.draroria.cars.CarRespository
import com.draroria.cars.LaunchActivity
import com.draroria.cars.R
import com.draroria.cars.data.models.request.Input
import com.draroria.cars.data.retrofit.ApiClient
import com.draroria.cars.helper.AppPreference
import com.draroria.cars.helper.Helper
import com.draroria.cars.helper.SUCCESS
import com.draroria.cars.helper.validate
import com.draroria.cars.helper.isValidEmail
import com.draroria.cars.vm.AuthVM
import com.google.android.material.textfield.TextInputEditText

class RegisterFragment : Fragment(), View.OnClickListener {
    var authModel: AuthVM? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.register_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The provider keeps the AuthVM in this fragment's store, so CarFactory only supplies it
        // when none is stored yet.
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
        requireView().findViewById<TextView>(R.id.textView4).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // Android passes the clicked view to a click listener, so the non-null assertion holds for
        // clicks from the two views registered in initControl.
        when (v!!.id) {
            R.id.textView4 -> {
                Navigation.findNavController(requireView()).popBackStack()
            }
            R.id.signIn -> {
                // Checks stop at the first field that fails, in the order username, lastname,
                // email, phone, password. For example, a failing lastname returns before email is
                // looked at.
                if (!requireView().findViewById<TextInputEditText>(R.id.username).validate())
                    return
                if (!requireView().findViewById<TextInputEditText>(R.id.lastname).validate())
                    return
                if (!requireView().findViewById<TextInputEditText>(R.id.email).isValidEmail())
                    return
                if (!requireView().findViewById<TextInputEditText>(R.id.phone).validate())
                    return
                if (!requireView().findViewById<TextInputEditText>(R.id.password).validate())
                    return
                // While waiting, the spinner is shown and the label cleared. Only the failure
                // branch restores them; a tap while the spinner shows sends nothing.
                if (requireView().findViewById<ProgressBar>(R.id.progressBar2).visibility == View.VISIBLE)
                    return
                requireView().findViewById<ProgressBar>(R.id.progressBar2).visibility =
                    View.VISIBLE
                requireView().findViewById<Button>(R.id.signIn).text = ""
                // Input takes these values by position, so their order (username, lastname,
                // address, phone, email, password) must match its constructor.
                authModel?.register(
                    Input(
                        requireView().findViewById<TextInputEditText>(R.id.username).text.toString(),
                        requireView().findViewById<TextInputEditText>(R.id.lastname).text.toString(),
                        requireView().findViewById<TextInputEditText>(R.id.address).text.toString(),
                        requireView().findViewById<TextInputEditText>(R.id.phone).text.toString(),
                        requireView().findViewById<TextInputEditText>(R.id.email).text.toString(),
                        requireView().findViewById<TextInputEditText>(R.id.password).text.toString()
                    )
                )?.observe(this, Observer {
                    if (it?.status == SUCCESS) {
                        // The preference write happens before the new activity starts, so
                        // LaunchActivity can already read false under "login".
                        AppPreference.getInstance().write(false, "login")
                        activity?.startActivity(Intent(activity, LaunchActivity::class.java))
                        // finishAffinity closes this activity and those below it in the task, so
                        // Back from LaunchActivity cannot return to the form.
                        activity!!.finishAffinity()
                        Helper.printT(activity!!, it.message.toString())
                    } else {
                        requireView().findViewById<ProgressBar>(R.id.progressBar2).visibility =
                            View.GONE
                        // The label was cleared when the request started, so a fixed text is
                        // written back here.
                        requireView().findViewById<Button>(R.id.signIn).text = "Register"
                        Helper.printT(activity!!, "Invalid Credentials/" + it?.message)
                    }
                })
            }
        }
    }
}
