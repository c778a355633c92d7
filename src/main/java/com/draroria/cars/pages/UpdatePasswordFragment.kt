/*
 * Form for changing the signed-in user's password. Once the view exists, an AuthVM is obtained
 * through CarFactory and the save button is bound to this fragment as its click listener. On save,
 * the three fields are validated and the new and confirmation values compared. Then a request
 * carrying the current, new and confirmation passwords and the stored user id is observed. The
 * response message is shown, and only a SUCCESS status returns to the previous screen.
 */
package com.draroria.cars.pages

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.Navigation
import com.draroria.cars.CarFactory
import com.draroria.cars.CarRespository
import com.draroria.cars.R
import com.draroria.cars.data.models.request.Input
import com.draroria.cars.data.retrofit.ApiClient
import com.draroria.cars.helper.AppPreference
import com.draroria.cars.helper.Helper
import com.draroria.cars.helper.SUCCESS
import com.draroria.cars.helper.validate
import com.draroria.cars.vm.AuthVM
import com.google.android.material.textfield.TextInputEditText

class UpdatePasswordFragment : Fragment(), View.OnClickListener {

    var authModel: AuthVM? = null

    var userId: String? = ""
    override fun onClick(v: View?) {
        // Only the save button is registered with this listener; other ids fall through the when
        // with no effect.
        when (v!!.id) {
            R.id.save -> {
                // && stops at the first field whose validate() returns false, so later fields are
                // not checked until that one passes.
                if (
                        requireView().findViewById<TextInputEditText>(R.id.current).validate()
                        && requireView().findViewById<TextInputEditText>(R.id.newpass).validate()
                        && requireView().findViewById<TextInputEditText>(R.id.conpass).validate()
                ) {
                    // Plain string equality, so the two entries must match exactly, including case
                    // and spaces.
                    if (requireView().findViewById<TextInputEditText>(R.id.newpass).text.toString() == requireView().findViewById<TextInputEditText>(R.id.conpass).text.toString()) {
                        Helper.showLoading(activity)
                        // The user id comes from AppPreference rather than from the userId field
                        // of this fragment.
                        authModel?.updatePassword(
                                Input(
                                        password = requireView().findViewById<TextInputEditText>(R.id.current).text.toString(),
                                        Npassword = requireView().findViewById<TextInputEditText>(R.id.newpass).text.toString(),
                                        Cpassword = requireView().findViewById<TextInputEditText>(R.id.conpass).text.toString(),
                                        id = AppPreference.getInstance().getUser().userId,
                                )
                        )?.observe(this, Observer {
                            // Loading is hidden before the message is shown, whatever the status.
                            Helper.hideLoading()
                            Helper.printT(requireActivity(), it?.message!!)
                            // On any other status the form stays open with its input so the user
                            // can retry.
                            if (it?.status == SUCCESS) {
                                Navigation.findNavController(requireView()).popBackStack()
                            }
                        })
                    } else {
                        Helper.printT(requireActivity(), "Password and confirm password are not match")
                    }
                }
            }
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.update_password_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoped to this fragment and created after its view exists, before initControl binds the
        // button.
        authModel = ViewModelProviders.of(
                this,
                CarFactory(AuthVM(CarRespository.getInstance(activity, ApiClient.apiServices)))
        )[AuthVM::class.java]
        initControl()
    }

    private fun initControl() {
        requireView().findViewById<Button>(R.id.save).setOnClickListener(this)
    }

}
