/*
 * Shows and edits the signed-in user's profile. Once the view exists it builds an AuthVM and asks
 * it for the profile. The reply fills the name, email and phone fields and the avatar, and is
 * copied into the user stored by AppPreference. The upload icon checks camera and storage
 * permissions, asks for them if any is missing, and then offers to take a photo or pick one from
 * the gallery. The picked image arrives in onActivityResult and is kept in fileUri until the save
 * button sends the names, and the image if it resolves to a file.
 */
package com.draroria.cars.pages

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.Navigation

import com.draroria.cars.CarActivity
import com.draroria.cars.CarFactory
import com.draroria.cars.CarRespository
import com.draroria.cars.R
import com.draroria.cars.data.models.request.Input
import com.draroria.cars.data.retrofit.ApiClient
import com.draroria.cars.helper.AppPreference
import com.draroria.cars.helper.Helper
import com.draroria.cars.helper.SUCCESS
import com.draroria.cars.vm.AuthVM
import com.bumptech.glide.Glide
import com.google.android.material.textfield.TextInputEditText

import de.hdodenhof.circleimageview.CircleImageView

import java.io.File

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class ProfileFragment : Fragment() {

    /**
     * Null until onViewCreated; every call goes through ?. so nothing happens before the view
     * model exists.
     */
    var vModel: AuthVM? = null
    /**
     * The camera and gallery codes tell the two image results apart in onActivityResult. The third
     * code matches the permission request in onRequestPermissionsResult.
     */
    private val CAPTURE_CAMERA_CODE = 200
    private val CAPTURE_GALLERY_CODE = 210
    private val CAPTURE_REQUEST_CODE = 220
    /**
     * The last image chosen by the camera or the gallery, read by updateProfile. While it is null,
     * the request is sent without an image part.
     */
    private var fileUri: Uri? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.profile_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Built here rather than in onCreate because initControl, called right after, needs both
        // the view model and the inflated view.
        vModel =
            ViewModelProviders.of(
                this,
                CarFactory(AuthVM(CarRespository.getInstance(activity, ApiClient.apiServices)))
            )
                .get(AuthVM::class.java)
        initControl()
    }

    private fun initControl() {
        (activity as CarActivity).close()
        requireView().findViewById<TextView>(R.id.pageTitle).text = "Profile"

        // The fragment itself is the lifecycle owner. Any emission hides the loader, but only
        // SUCCESS with non-null userDetails changes the fields; data!! throws if a SUCCESS result
        // carries no data.
        vModel?.getProfile()?.observe(this, Observer {
            Helper.hideLoading()
            when (it?.status) {
                SUCCESS -> {
                    if (it.data!!.userDetails != null) {
                        requireView().findViewById<TextInputEditText>(R.id.firstName).setText(it.data?.userDetails!!.firstName)
                        // Puts the cursor after the last character of the first name; text!!
                        // assumes the field has an Editable.
                        requireView().findViewById<TextInputEditText>(R.id.firstName).setSelection(requireView().findViewById<TextInputEditText>(R.id.firstName).text!!.length)
                        requireView().findViewById<TextInputEditText>(R.id.lastName).setText(it.data?.userDetails!!.lastName)
                        requireView().findViewById<TextInputEditText>(R.id.email).setText(it.data?.userDetails!!.email)
                        requireView().findViewById<TextInputEditText>(R.id.mobile).setText(it.data?.userDetails!!.phone)
                        Glide.with(requireActivity()).load(it.data?.userDetails!!.path)
                            .into(requireView().findViewById<CircleImageView>(R.id.imageView4))
                        // Reads the stored user, overwrites email, names, path and phone, and
                        // saves it back so later reads of AppPreference see the server's values.
                        val user = AppPreference.getInstance().getUser()
                        user.email = it.data?.userDetails!!.email
                        user.userName = it.data?.userDetails!!.firstName
                        user.surName = it.data?.userDetails!!.lastName
                        user.path = it.data?.userDetails!!.path
                        user.phone = it.data?.userDetails!!.phone
                        AppPreference.getInstance().addUser(user)
                    }
                }
            }
        })

        requireView().findViewById<ImageView>(R.id.upload).setOnClickListener {
            // All three permissions must already be granted to open the dialog directly. If any
            // one is missing, all three are requested again.
            if (ContextCompat.checkSelfPermission(
                    requireActivity(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(
                    requireActivity(),
                    Manifest.permission.CAMERA
                ) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(
                    requireActivity(),
                    Manifest.permission.READ_EXTERNAL_STORAGE
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                selectImage()
            } else {
                // The fragment's own requestPermissions sends the answer back to this fragment's
                // onRequestPermissionsResult under CAPTURE_REQUEST_CODE.
                requestPermissions(
                    arrayOf(
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    ), CAPTURE_REQUEST_CODE
                )
            }
        }
        requireView().findViewById<TextView>(R.id.button6).setOnClickListener{
            updateProfile()
        }

        requireView().findViewById<TextView>(R.id.textView8).setOnClickListener {
           Navigation.findNavController(requireView()).navigate(R.id.action_profileFragment_to_updatePasswordFragment)
        }
    }

    private fun selectImage() {
        val options = arrayOf<CharSequence>("Take Photo", "Choose from Gallery", "Cancel")
        val builder = AlertDialog.Builder(requireActivity())
        builder.setTitle("Add Photo!")
        // The tapped item is matched by its label text, so changing a label in options also needs
        // the matching comparison changed. Camera and gallery results return through
        // onActivityResult under their own request codes.
        builder.setItems(options, DialogInterface.OnClickListener { dialog, item ->
            if (options[item] == "Take Photo") {
                // With no EXTRA_OUTPUT, the camera app returns only a small thumbnail Bitmap in
                // the "data" extra, which onActivityResult reads.
                val takePicture = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                startActivityForResult(takePicture, CAPTURE_CAMERA_CODE)
            } else if (options[item] == "Choose from Gallery") {
                val pickPhoto =
                    Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                startActivityForResult(pickPhoto, CAPTURE_GALLERY_CODE)
            } else if (options[item] == "Cancel") {
                dialog.dismiss()
            }
        })
        builder.show()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        when (requestCode) {
            // Only grantResults[0] decides, and that entry belongs to CAMERA, the first permission
            // in the requested array. The two storage results are not looked at.
            CAPTURE_REQUEST_CODE -> {
                // If request is cancelled, the result arrays are empty.
                if ((grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    // permission was granted, open select image method
                    selectImage()
                } else {
                    Toast.makeText(activity, "Permission has been denied", Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Cancelled or failed picks are ignored, so fileUri keeps whatever image was chosen
        // before.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == CAPTURE_CAMERA_CODE) {
                // Throws if the camera returns no intent, no extras or no "data" extra. The
                // thumbnail is turned into a Uri by Helper.getImageUri, which is then shown and
                // kept for upload.
                val imageBitmap = data!!.extras!!.get("data") as Bitmap
                fileUri = Helper.getImageUri(requireActivity(), imageBitmap)
                requireView().findViewById<CircleImageView>(R.id.imageView4)
                    .setImageURI(fileUri)
            } else if (requestCode == CAPTURE_GALLERY_CODE) {
                val selectedImage = data!!.data!!
                // The resolved path is only printed here; the avatar is shown from the content Uri
                // itself, and the path is resolved again at upload time.
                println("Upload Image path : " + Helper.getRealPath(selectedImage, requireActivity()))
                requireView().findViewById<CircleImageView>(R.id.imageView4)
                    .setImageURI(selectedImage)
                fileUri = selectedImage
            }
        }
    }

    /**
     * Sends the edited names and any picked image, then waits for the view model's reply before
     * leaving the screen.
     */
    fun updateProfile() {
        Helper.showLoading(activity)

        // Only the user id, first name and last name are sent as text form parts. The email and
        // mobile fields are shown but are not part of the request.
        val apiReq = Input(
            userId = RequestBody.create(MultipartBody.FORM, AppPreference.getInstance().getUser().userId),
            firstName = RequestBody.create(MultipartBody.FORM, requireView().findViewById<TextInputEditText>(R.id.firstName).text.toString()),
            lastName = RequestBody.create(MultipartBody.FORM, requireView().findViewById<TextInputEditText>(R.id.lastName).text.toString())
        )

        // A null fileUri makes realpath null, and realpath!! throws. A null MIME type from the
        // content resolver throws too. Either way control jumps to the catch and img stays unset.
        try {
            val realpath = fileUri?.let { Helper.getRealPath(it, requireActivity()) }
            val file = File(realpath!!)
            val type = requireActivity().contentResolver.getType(fileUri!!)!!
            // The resolver's MIME type becomes the part's content type. The file goes in the form
            // field "image" under its own file name.
            val requestFile: RequestBody = RequestBody.create(MediaType.parse(type), file)
            apiReq.img = MultipartBody.Part.createFormData("image", file.name, requestFile)
        } catch (ex: Exception) {
            // Without a usable picked image the profile is sent without one.
        }

        vModel?.updateProfile(apiReq)?.observe(this, Observer {
            Helper.hideLoading()
            when (it?.status) {
                SUCCESS -> {
                    // On success the screen and the stored user are refreshed the same way as in
                    // the profile load, except that the cursor position is not set.
                    if (it.data!!.userDetails != null) {
                        requireView().findViewById<TextInputEditText>(R.id.firstName).setText(it.data?.userDetails!!.firstName)
                        requireView().findViewById<TextInputEditText>(R.id.lastName).setText(it.data?.userDetails!!.lastName)
                        requireView().findViewById<TextInputEditText>(R.id.email).setText(it.data?.userDetails!!.email)
                        requireView().findViewById<TextInputEditText>(R.id.mobile).setText(it.data?.userDetails!!.phone)
                        Glide.with(requireActivity()).load(it.data?.userDetails!!.path)
                            .into(requireView().findViewById<CircleImageView>(R.id.imageView4))
                        val user = AppPreference.getInstance().getUser()
                        user.email = it.data?.userDetails!!.email
                        user.userName = it.data?.userDetails!!.firstName
                        user.surName = it.data?.userDetails!!.lastName
                        user.path = it.data?.userDetails!!.path
                        user.phone = it.data?.userDetails!!.phone
                        AppPreference.getInstance().addUser(user)
                    }
                }
                else -> {
                    // A refused update shows the server's message and keeps the typed changes.
                    Helper.printT(requireActivity(), it?.message ?: "")
                    return@Observer
                }
            }
            // Reached only on SUCCESS, even when userDetails is null; the else branch returns
            // first, so a refused update stays on this screen.
            Navigation.findNavController(requireView()).popBackStack()
        })
    }
}
