/*
 * Compares the code the user types with the token passed in from ForgotFragment. On a match it
 * moves to the reset screen, carrying the user id along. The token and id are read from the
 * fragment arguments during initControl.
 */
package com.draroria.cars.pages

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.navigation.Navigation
import com.draroria.cars.R
import com.draroria.cars.helper.printT
import com.draroria.cars.vm.AuthVM
import com.google.android.material.textfield.TextInputEditText

class OTPFragment : Fragment() , View.OnClickListener {

    var authModel: AuthVM? = null
    var mtoken: String? = null
    var userId: String? = ""
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.signIn -> {
               // An exact string comparison is made here; if no TOKEN argument arrived, mtoken
               // stays null and nothing typed can match it, because toString never returns null.
               if (mtoken == requireView().findViewById<TextInputEditText>(R.id.token).text.toString()) {
                 // Only the user id is passed on, under the key ID, to the reset screen.
                 Navigation.findNavController(requireView()).navigate(R.id.action_OTPFragment_to_resetFragment , bundleOf("ID" to userId))
               }else{
                 printT(requireActivity(), "Invalid OTP")
               }
            }
        }
    }
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.otp_page, container, false)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
         initControl()
    }
    private fun initControl(){
        requireView().findViewById<Button>(R.id.signIn).setOnClickListener(this)
        // ID is read only when TOKEN is present, so otherwise userId keeps its empty-string
        // default.
        if (arguments?.getString("TOKEN") != null) {
            mtoken = arguments?.getString("TOKEN")
            userId = arguments?.getString("ID")
        }
    }
}
