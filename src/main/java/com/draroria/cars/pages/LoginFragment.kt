/*
 * Signs a user in with a username and password, and offers links to registration, password
 * recovery and a path straight into CarActivity. Clicks from all five controls go through the
 * single onClick, which branches on the view id. A successful login writes a logged-in flag and
 * the returned user to the AppPreference singleton, then starts CarActivity and finishes the host
 * activity. A failure restores the button text and hides the progress bar.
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
import com.draroria.cars.CarActivity
import com.draroria.cars.CarFactory
import com.draroria.cars.CarRespository
import com.draroria.cars.R
import com.draroria.cars.data.models.request.Input
import com.draroria.cars.data.models.response.Model
import com.draroria.cars.data.retrofit.ApiClient
import com.draroria.cars.helper.AppPreference
import com.draroria.cars.helper.Helper
import com.draroria.cars.helper.SUCCESS
import com.draroria.cars.helper.validate
import com.draroria.cars.vm.AuthVM
import com.google.android.material.textfield.TextInputEditText

class LoginFragment : Fragment() , View.OnClickListener {

    var authModel: AuthVM? = null
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.signIn -> {
                // Both fields must pass validate before anything is sent, and the password is
                // checked only after the username passes.
                if (requireView().findViewById<TextInputEditText>(R.id.username).validate()) {
                    if (requireView().findViewById<TextInputEditText>(R.id.password).validate()) {
                    // The button text is cleared while the progress bar shows, and the failure
                    // branch restores both, so these two changes must stay paired.
                    requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
                    requireView().findViewById<Button>(R.id.signIn).text = ""
                    authModel?.login(Input(username = requireView().findViewById<TextInputEditText>(R.id.username).text.toString(), password = requireView().findViewById<TextInputEditText>(R.id.password).text.toString()))
                        ?.observe(this, object : Observer<Model> {
                            override fun onChanged(t: Model?) {
                                if (t?.status == SUCCESS) {
                                   // The flag is stored as true under the key login, before the
                                   // user record is added.
                                   AppPreference.getInstance().write(true , "login")
                                    AppPreference.getInstance().addUser(t.data!!.user!!)
                                        activity?.startActivity(
                                            Intent(
                                                activity,
                                                CarActivity::class.java
                                            )
                                        )
                                    // Finishing the host activity takes the login screen off the
                                    // back stack, so leaving CarActivity does not return to it.
                                    requireActivity().finish()
                                    Helper.printT(requireActivity() , "SUCCESS")
                                } else {
                                    requireView().findViewById<Button>(R.id.signIn).text = "Sign in"
                                    requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                                    Helper.printT(requireActivity() , "FAIL")
                                }
                            }
                        })
                }
                }
            }
            // Two separate text views lead to the same registration screen.
            R.id.textView3 , R.id.textView4 -> {
                Navigation.findNavController(requireView()).navigate(R.id.action_loginFragment2_to_registerFragment)
            }
            R.id.textView2 -> {
                Navigation.findNavController(requireView()).navigate(R.id.action_loginFragment2_to_forgotFragment)
            }
            // Opens CarActivity without signing in, so nothing is written to AppPreference.
            R.id.textView -> {
                activity?.startActivity(
                    Intent(
                        activity,
                        CarActivity::class.java
                    )
                )
                requireActivity().finish()
            }
        }
    }
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.login_page, container, false)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        authModel = ViewModelProviders.of(this, CarFactory(AuthVM(CarRespository.getInstance(activity, ApiClient.apiServices))))[AuthVM::class.java]
         initControl()
    }
    /**
     * Every clickable control uses this fragment as its listener, so a new control needs both a
     * listener set here and a matching branch in onClick.
     */
    private fun initControl(){
        requireView().findViewById<Button>(R.id.signIn).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.textView3).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.textView4).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.textView2).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.textView).setOnClickListener(this)
    }
}
