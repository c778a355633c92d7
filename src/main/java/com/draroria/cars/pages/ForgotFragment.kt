/*
 * Takes an email address, requests a password-reset code for it, and moves to the OTP screen with
 * the token and user id the server returns. The AuthVM is created in onViewCreated before the
 * click listener is attached, so a tap always finds it set. On a SUCCESS status, the reply's
 * authToken and userId travel as the TOKEN and ID arguments that OTPFragment reads. Otherwise the
 * server's message is shown to the user.
 */
package com.draroria.cars.pages

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.Navigation
import com.draroria.cars.CarFactory
import com.draroria.cars.CarRespository
import com.draroria.cars.R
import com.draroria.cars.data.models.request.Input
import com.draroria.cars.data.models.response.Model
import com.draroria.cars.data.retrofit.ApiClient
import com.draroria.cars.helper.Helper
import com.draroria.cars.helper.SUCCESS
import com.draroria.cars.helper.isValidEmail
import com.draroria.cars.vm.AuthVM
import com.google.android.material.textfield.TextInputEditText

class ForgotFragment : Fragment() , View.OnClickListener {

    var authModel: AuthVM? = null
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.signIn -> {
                // An invalid address stops here, so no request is sent and the loader never
                // appears.
                if (!requireView().findViewById<TextInputEditText>(R.id.email).isValidEmail()) return
                Helper.showLoading(activity)
                authModel?.forgot(Input(email = requireView().findViewById<TextInputEditText>(R.id.email).text.toString()))
                    ?.observe(this, object : Observer<Model> {
                        override fun onChanged(t: Model?) {
                            // The loader is hidden before the branch, so it disappears on both
                            // success and failure.
                            Helper.hideLoading()
                            if (t?.status == SUCCESS) {
                                // These bundle keys must match the ones OTPFragment reads, TOKEN
                                // and ID.
                                Navigation.findNavController(requireView()).navigate(R.id.action_forgotFragment_to_OTPFragment, bundleOf("TOKEN" to t.data!!.authToken , "ID" to t.data!!.userId))
                            } else {
               Helper.printT(requireActivity(), t!!.message!!)
                            }
                        }
                    })

            }
        }
    }
    override fun onCreateView( inflater: LayoutInflater, container: ViewGroup?,  savedInstanceState: Bundle? ): View? {
        return inflater.inflate(R.layout.forgot_password_page, container, false)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        authModel = ViewModelProviders.of(this, CarFactory(AuthVM(CarRespository.getInstance(activity, ApiClient.apiServices))))[AuthVM::class.java]
        initControl()
    }
    private fun initControl(){
       requireView().findViewById<Button>(R.id.signIn).setOnClickListener(this)
    }
}
