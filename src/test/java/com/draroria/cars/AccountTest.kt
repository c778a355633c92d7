package com.draroria.cars

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.draroria.cars.data.models.response.Checkout
import com.draroria.cars.data.retrofit.ApiClient
import com.draroria.cars.helper.AppPreference
import com.draroria.cars.stubs.ShopServer
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.textfield.TextInputEditText
import java.io.File
import java.net.URL
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The My Order and Account tabs, the profile with photo upload, and change password. */
class AccountTest : ShopTest() {

    /** Stands in for the system media store: content Uris with a type and a file path (_data); inserts write to the cache dir. */
    class Media : ContentProvider() {
        companion object {
            /**
             * Shared across provider instances and cleared before each test; maps an item Uri to
             * its backing file and MIME type.
             */
            val files = HashMap<Uri, Pair<File, String>>()
        }
        override fun onCreate() = true
        override fun getType(uri: Uri) = files[uri]?.second
        override fun insert(uri: Uri, values: ContentValues?): Uri {
            // New items are numbered from the map's size, so the first insert into an empty map
            // gives .../1 and shot1.jpg. Entries added by hand, such as the picked photo, also
            // count toward that number.
            val item = Uri.withAppendedPath(uri, "${files.size + 1}")
            val file = File(context!!.cacheDir, "shot${files.size + 1}.jpg")
            files[item] = file to values!!.getAsString(MediaStore.MediaColumns.MIME_TYPE)
            // The shadow resolver gets a supplier so that writes to the new Uri land in that file.
            shadowOf(context!!.contentResolver).registerOutputStreamSupplier(item) { file.outputStream() }
            return item
        }
        /**
         * Returns one row with the file path for a known Uri and an empty cursor otherwise,
         * whatever projection or selection is asked for.
         */
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
            MatrixCursor(arrayOf(MediaStore.Images.Media.DATA)).apply { files[uri]?.let { addRow(arrayOf(it.first.path)) } }
        /**
         * Updates report one row changed and deletes report none; neither touches the map.
         */
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 1
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
    }

    @Before
    fun media() {
        Media.files.clear()
        // Registering under MediaStore.AUTHORITY routes the app's media-store queries and inserts
        // to this fake.
        Robolectric.setupContentProvider(Media::class.java, MediaStore.AUTHORITY)
    }

    /**
     * The app's own Retrofit services, reused here to set up and check server state directly.
     */
    private val api get() = ApiClient.apiServices!!
    private fun user() = AppPreference.getInstance().getUser()

    private fun tab(car: CarActivity, id: Int) {
        // Selects the tab as a user tap would, then calls pass(50) before any check.
        car.findViewById<BottomNavigationView>(R.id.bottomView).selectedItemId = id
        pass(50)
    }

    private fun field(activity: Activity, id: Int) = activity.findViewById<TextInputEditText>(id)

    /** Opens Profile from the Account tab and waits for the user's details. */
    private fun profile(): CarActivity {
        val car = startApp()
        tab(car, R.id.accountFragment)
        click(car, R.id.textView13)
        // A non-empty email shows that the profile reply has been bound.
        waitFor("the profile") { text(car, R.id.email).isNotEmpty() }
        return car
    }

    @Test
    fun myOrdersListsTheUsersOrders() {
        signIn()
        val car = startApp()
        tab(car, R.id.myorderFragment)
        // A freshly signed-in user has no orders, which shows as the error layout.
        waitFor("no orders") { car.findViewById<View>(R.id.errorLayout).visibility == View.VISIBLE }

        val id = user().userId
        // One cart item and one address are set up through the API, and the order is placed
        // directly without the payment screens.
        api.updateCart(id, "3", "2", "").blockingFirst()
        val address = api.addAddress(id, "682001", "12 MG Road", "Ernakulam", "", "Kochi", "Asha", "9876543210", "Home", "99", "KL")
            .blockingFirst().data!!.shippingAddress!![0].adrsId
        // Only the user id and address are sent; the row check below shows that the order carries
        // the cart's product.
        val order = api.checkout(Checkout(userId = id, shipAddress = address)).blockingFirst()
        assertEquals(200, order.status)

        // Switching away and back makes the orders tab load again.
        tab(car, R.id.homeFragment)
        tab(car, R.id.myorderFragment)
        waitFor("the orders") { car.findViewById<RecyclerView>(R.id.productview).adapter != null }
        val row = row(car, R.id.productview, 0)
        // Checks four text fields of the first row against the values the server returns for this
        // order.
        assertEquals(listOf("Wheel Cover Set Silver", "899.0", "1003", "Pending"),
            listOf(R.id.product_name, R.id.textView7, R.id.textView33, R.id.textView26).map { row.findViewById<TextView>(it).text.toString() })
        assertEquals(View.GONE, car.findViewById<View>(R.id.errorLayout).visibility)
        // Tapping the product image opens details with the product id under "product_id".
        row.findViewById<View>(R.id.imageView6).performClick()
        pass(50)
        assertEquals(R.id.productDetailsFragment, destination(car))
        assertEquals("3", car.findNavController(R.id.nav_host_fragment).currentBackStackEntry!!.arguments!!.getString("product_id"))
    }

    @Test
    fun accountShowsTheUserAndLogsOut() {
        signIn()
        AppPreference.getInstance().addUser(user().apply { path = ShopServer.start() + "images/p1.png" })
        val car = startApp()
        tab(car, R.id.accountFragment)
        val photo = car.findViewById<ImageView>(R.id.imageView4)
        // Waits until the image holds a bitmap that was not made from the app icon, meaning the
        // downloaded photo has replaced it.
        waitFor("the photo") { photo.drawable.let { it is BitmapDrawable && shadowOf(it).createdFromResId != R.drawable.app_icon } }
        assertEquals(R.id.accountFragment, destination(car))
        assertEquals(listOf("Asha", "9876543210", "asha@mail.com"), listOf(R.id.textView38, R.id.textView39, R.id.textView40).map { text(car, it) })
        // Both the picture and the Profile label must open the profile, with back returning each
        // time.
        for (id in listOf(R.id.imageView10, R.id.textView13)) {
            click(car, id)
            assertEquals(R.id.profileFragment, destination(car))
            car.onBackPressed(); pass(50)
        }
        click(car, R.id.textView8)
        assertEquals(R.id.favoriteFragment, destination(car))
        car.onBackPressed(); pass(50)

        click(car, R.id.textView43)
        assertEquals("Logout Successfully ", toast())
        assertEquals(R.id.homeFragment, destination(car))
        // Logout clears the stored user. Afterwards the account tab stays on home and starts
        // LaunchActivity instead.
        assertEquals(null, user().userId)
        tab(car, R.id.accountFragment)
        assertEquals(R.id.homeFragment, destination(car))
        assertEquals(LaunchActivity::class.java.name, shadowOf(car).nextStartedActivity.component!!.className)
    }

    @Test
    fun profileSavesNamesAndGalleryPhoto() {
        signIn()
        // A stale email is stored first, so the test can see the profile screen replace it with
        // the server's value.
        val stale = user().apply { email = "old@mail.com" }
        AppPreference.getInstance().addUser(stale)
        val car = profile()
        assertEquals("asha@mail.com", user().email)
        assertEquals("Asha", text(car, R.id.firstName))

        click(car, R.id.upload)
        // The upload button first asks for the camera and storage permissions.
        val asked = shadowOf(car).lastRequestedPermission
        assertEquals(setOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE),
            asked.requestedPermissions.toSet())
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*asked.requestedPermissions)
        // Granting them in the shadow and then delivering the result acts out the user allowing
        // them.
        car.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        pass(50)
        val chooser = ShadowDialog.getLatestDialog() as AlertDialog
        // Item 1 of the chooser is the gallery pick; item 0, the camera, is used in
        // cameraPhotoIsUploaded.
        chooser.listView.performItemClick(null, 1, 1)
        pass(50)
        // The picked image is a real PNG copied from test resources and entered in the fake store,
        // so the app can resolve its path.
        val photo = File(car.cacheDir, "pick.png").apply { writeBytes(ShopServer::class.java.getResourceAsStream("/placeholder.png")!!.readBytes()) }
        val picked = Uri.parse("content://media/external/images/media/77")
        Media.files[picked] = photo to "image/png"
        val pick = shadowOf(car).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        // The content Uri returned as the pick result is what the app looks up through the fake
        // provider.
        shadowOf(car).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(picked))

        field(car, R.id.firstName).setText("Maya")
        field(car, R.id.lastName).setText("Rao")
        click(car, R.id.button6)
        waitFor("the save") { destination(car) == R.id.accountFragment }
        val saved = api.getProfile(user().userId).blockingFirst().data!!.userDetails!!
        assertEquals("Maya" to "Rao", saved.firstName to saved.lastName)
        // The stored user's path must equal the server's, and the bytes served there must equal
        // the picked file's.
        assertEquals(saved.path, user().path)
        assertEquals("Maya", user().userName)
        assertArrayEquals(photo.readBytes(), URL(saved.path).readBytes())
    }

    @Test
    fun refusedProfileKeepsThePageAndSaysWhy() {
        signIn()
        val car = profile()
        // An empty first name must be refused with its message, leaving the page open and the
        // other field's text intact.
        field(car, R.id.firstName).setText("")
        field(car, R.id.lastName).setText("Rao")
        click(car, R.id.button6)
        waitFor("the refusal") { toast() == "First name is required" }
        assertEquals(R.id.profileFragment, destination(car))
        assertEquals("Rao", text(car, R.id.lastName))
    }

    @Test
    fun resumedTabsLookUpVehiclesOncePerPick() {
        signIn()
        // Built with setup() so the controller can pause and resume the activity inside the loop.
        val controller = Robolectric.buildActivity(CarActivity::class.java).setup()
        val car = controller.get()
        for (id in listOf(R.id.homeFragment, R.id.accountFragment)) {
            tab(car, id)
            controller.pause().resume()
            received(ShopServer)
            pick(car, R.id.make, "Toyota")
            settle()
            // Exactly one vehicle lookup is expected per pick, even after a pause and resume on
            // each tab.
            assertEquals(1, received(ShopServer).count { it.path == "/filter/find_parts_vehicle" })
        }
    }

    @Test
    fun cameraPhotoIsUploaded() {
        signIn()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        val car = profile()
        click(car, R.id.upload)
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 0, 0)
        pass(50)
        // The camera choice starts an image-capture intent, and its result carries an 8x8 bitmap
        // in the "data" extra.
        val shot = shadowOf(car).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.action)
        shadowOf(car).receiveResult(shot.intent, Activity.RESULT_OK, Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)))
        click(car, R.id.button6)
        waitFor("the save") { destination(car) == R.id.accountFragment }
        val path = api.getProfile(user().userId).blockingFirst().data!!.userDetails!!.path!!
        // The saved path must be a .jpg and must serve non-empty bytes.
        assertTrue(path, path.endsWith(".jpg"))
        assertTrue(URL(path).readBytes().isNotEmpty())
    }

    private fun changePassword(car: FragmentActivity, current: String, new: String, confirm: String) {
        // Fills the three password fields in order, then taps save.
        type(car, R.id.current, current); type(car, R.id.newpass, new); type(car, R.id.conpass, confirm)
        click(car, R.id.save)
    }

    @Test
    fun changePasswordUpdatesSignIn() {
        signIn()
        val car = profile()
        click(car, R.id.textView8)
        assertEquals(R.id.updatePasswordFragment, destination(car))
        changePassword(car, "secret1", "newpass2", "newpass2")
        waitFor("the answer") { toast() == "Password updated successfully" }
        assertEquals(R.id.profileFragment, destination(car))
        // The new password must sign in and the old one must now get 401.
        assertEquals(200, api.login("Asha", "newpass2").blockingFirst().status)
        assertEquals(401, api.login("Asha", "secret1").blockingFirst().status)
    }

    @Test
    fun wrongCurrentPasswordIsRefused() {
        signIn()
        val car = profile()
        click(car, R.id.textView8)
        changePassword(car, "wrong", "newpass2", "newpass2")
        waitFor("the refusal") { toast() == "Current password is incorrect" }
        // The loading dialog must be closed once the refusal arrives.
        assertFalse("still loading", ShadowDialog.getLatestDialog().isShowing)
        assertEquals(R.id.updatePasswordFragment, destination(car))
        assertEquals(200, api.login("Asha", "secret1").blockingFirst().status)
    }

    @Test
    fun incompleteOrMismatchedPasswordsAreNotSent() {
        signIn()
        val car = profile()
        click(car, R.id.textView8)
        val fields = listOf(R.id.current, R.id.newpass, R.id.conpass)
        for (blank in fields) {
            // Each pass blanks one field with a single space and fills the others, expecting
            // "Required" on that field. The error is cleared before the next pass.
            val values = fields.map { if (it == blank) " " else "newpass2" }
            changePassword(car, values[0], values[1], values[2])
            assertEquals("Required", field(car, blank).error)
            field(car, blank).error = null
        }
        // Mismatched new and confirm values give a toast. After waiting, the page is unchanged and
        // the old password still signs in, showing nothing was sent.
        changePassword(car, "secret1", "newpass2", "newpass3")
        assertEquals("Password and confirm password are not match", toast())
        pass(500)
        assertEquals(R.id.updatePasswordFragment, destination(car))
        assertEquals(200, api.login("Asha", "secret1").blockingFirst().status)
    }
}
