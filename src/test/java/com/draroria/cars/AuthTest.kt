/*
 * Drives the sign-in, registration and forgot-password pages of LaunchActivity through their
 * views, then checks the outcome both on screen and on the server. Accounts are created directly
 * through ApiClient.apiServices, and accepted asks the server whether a name and password log in,
 * so a test can check server state apart from the UI. A test reaches the sign-in page either from
 * CarActivity's Account tab (accountTab) or by starting LaunchActivity with the "indent-data"
 * extra (loginPage), then follows each navigation step with goTo. page reads the current
 * destination, error reads a field's error text, and sentNothing checks that no request started.
 */
package com.draroria.cars

import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.navigation.findNavController
import androidx.navigation.fragment.NavHostFragment
import com.draroria.cars.data.retrofit.ApiClient
import com.draroria.cars.helper.AppPreference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

/** Sign in from the Account tab, register, and forgot password -> code -> reset. */
class AuthTest : ShopTest() {

    private fun register(name: String = "Asha", password: String = "secret1") {
        ApiClient.apiServices!!.registerUser(name, "Nair", "Kochi", "9876543210", "${name.lowercase()}@mail.com", password).blockingFirst()
    }

    /** Whether [name] / [password] is accepted by the server now. */
    private fun accepted(name: String, password: String) = ApiClient.apiServices!!.login(name, password).blockingFirst().status == 200

    /**
     * currentDestination!! throws if the graph has no destination yet; the id is compared with
     * destinations such as R.id.loginFragment2.
     */
    private fun page(launch: LaunchActivity): Int = launch.findNavController(R.id.launch_host_fragment).currentDestination!!.id

    /**
     * goTo does not navigate by itself; its condition holds once the destination is id and a
     * signIn button is present. Every page in these flows uses signIn for its action button, as
     * the labels "Sign in", "Register" and "Change Password" checked below show, so this also
     * means the page's view exists, not just the destination.
     */
    private fun goTo(launch: LaunchActivity, id: Int) = waitFor("page $id") { page(launch) == id && launch.findViewById<View>(R.id.signIn) != null }

    /**
     * Gives null when the field has no error set, which the register test uses to prove later
     * fields were not checked.
     */
    private fun error(launch: LaunchActivity, id: Int): String? = launch.findViewById<EditText>(id).error?.toString()

    /** The Account tab tapped while signed out: the sign-in page. */
    private fun accountTab(car: CarActivity): LaunchActivity {
        click(car, R.id.accountFragment)
        // Tapping Account while signed out starts LaunchActivity, and next returns that started
        // activity.
        val launch = next(car, LaunchActivity::class.java)
        goTo(launch, R.id.loginFragment2)
        return launch
    }

    /** The sign-in page as the Account tab opens it, without going through Home. */
    private fun loginPage(): LaunchActivity {
        // The "indent-data" extra with "LoginPage" makes LaunchActivity open on the sign-in page,
        // as the Account tab does.
        val intent = Intent(RuntimeEnvironment.getApplication(), LaunchActivity::class.java).putExtra("indent-data", "LoginPage")
        val launch = Robolectric.buildActivity(LaunchActivity::class.java, intent).setup().get()
        goTo(launch, R.id.loginFragment2)
        return launch
    }

    private fun signInWith(launch: LaunchActivity, name: String, password: String) {
        type(launch, R.id.username, name)
        type(launch, R.id.password, password)
        // Only taps; the callers wait for the outcome they expect.
        click(launch, R.id.signIn)
    }

    private fun sentNothing(launch: LaunchActivity, label: String) {
        assertEquals(label, text(launch, R.id.signIn))
        // The ?. lets a page without one of the two progress bars pass, since a missing view
        // counts as not visible.
        assertTrue(listOf(R.id.progressBar, R.id.progressBar2).all { launch.findViewById<View>(it)?.visibility != View.VISIBLE })
    }

    @Test
    fun accountTabSignsIn() {
        register()
        // The account already exists on the server through register, so signing in should end
        // LaunchActivity, start CarActivity and store the "login" flag and the user's email.
        val car = startApp()
        val launch = accountTab(car)
        signInWith(launch, "Asha", "secret1")
        waitFor("CarActivity") { launch.isFinishing }
        next(launch, CarActivity::class.java)
        assertTrue(AppPreference.getInstance().readBoolean("login"))
        assertEquals("asha@mail.com", AppPreference.getInstance().getUser().email)
    }

    @Test
    fun signInRefusesEmptyFieldsAndWrongPasswordAndSkipsAsGuest() {
        register()
        val launch = loginPage()
        // The first tap has both fields empty and only username reports Required; the second tap,
        // with a name typed, moves the check on to password.
        click(launch, R.id.signIn)
        assertEquals("Required", error(launch, R.id.username))
        sentNothing(launch, "Sign in")
        type(launch, R.id.username, "Asha")
        click(launch, R.id.signIn)
        assertEquals("Required", error(launch, R.id.password))
        sentNothing(launch, "Sign in")

        signInWith(launch, "Asha", "wrong")
        waitFor("FAIL") { toast() == "FAIL" }
        sentNothing(launch, "Sign in")
        assertFalse(launch.isFinishing)
        assertFalse(AppPreference.getInstance().readBoolean("login"))

        // textView continues as a guest: CarActivity opens while the "login" flag stays false.
        click(launch, R.id.textView)
        next(launch, CarActivity::class.java)
        assertTrue(launch.isFinishing)
        assertFalse(AppPreference.getInstance().readBoolean("login"))
    }

    @Test
    fun registerThenSignIn() {
        // No account is seeded here, so the form is the only way Ravi is created.
        val car = startApp()
        val launch = accountTab(car)
        click(launch, R.id.textView4)
        goTo(launch, R.id.registerFragment)
        mapOf(R.id.username to "Ravi", R.id.lastname to "Menon", R.id.email to "ravi@mail.com", R.id.phone to "9000000001",
            R.id.address to "Pune", R.id.password to "pass123").forEach { (id, value) -> type(launch, id, value) }
        click(launch, R.id.signIn)
        waitFor("registration") { launch.isFinishing }
        assertEquals("Registered successfully", toast())

        // A finished registration hands over to a new LaunchActivity on the sign-in page, where
        // signing in with the email rather than the name is accepted.
        val again = next(launch, LaunchActivity::class.java)
        goTo(again, R.id.loginFragment2)
        signInWith(again, "ravi@mail.com", "pass123")
        waitFor("CarActivity") { again.isFinishing }
        next(again, CarActivity::class.java)
        assertTrue(AppPreference.getInstance().readBoolean("login"))
        assertEquals("Ravi", AppPreference.getInstance().getUser().userName)
    }

    @Test
    fun registerChecksFieldsInOrderAndShowsServerRefusal() {
        register()
        val launch = loginPage()
        click(launch, R.id.textView4)
        goTo(launch, R.id.registerFragment)
        val fields = listOf(R.id.username, R.id.lastname, R.id.email, R.id.phone, R.id.password)
        val values = listOf("Asha", "Nair", "asha@mail.com", "9876543210", "pw")
        // For field i, the tap is made with fields i onward still empty, so only field i gets
        // "Required" and later fields have no error: checks run in list order and stop at the
        // first failure. Address is not among the checked fields and is never typed.
        fields.forEachIndexed { i, field ->
            click(launch, R.id.signIn)
            assertEquals("field $i", "Required", error(launch, field))
            fields.drop(i + 1).forEach { assertNull(error(launch, it)) }
            sentNothing(launch, "Register")
            if (field == R.id.email) {
                // An address with no dot after @ is refused as invalid, and phone, the next field,
                // is still unchecked.
                type(launch, field, "asha@mail")
                click(launch, R.id.signIn)
                assertEquals("Invalid Email Address", error(launch, field))
                assertNull(error(launch, R.id.phone))
            }
            type(launch, field, values[i])
        }
        click(launch, R.id.signIn)
        waitFor("refusal") { toast() == "Invalid Credentials/Email already registered" }
        assertEquals("Register", text(launch, R.id.signIn))
        assertEquals(R.id.registerFragment, page(launch))
    }

    @Test
    fun forgotCodeResetThenNewPasswordWorks() {
        register()
        val car = startApp()
        val launch = accountTab(car)
        click(launch, R.id.textView2)
        goTo(launch, R.id.forgotFragment)
        type(launch, R.id.email, "asha@mail.com")
        click(launch, R.id.signIn)
        goTo(launch, R.id.OTPFragment)
        // The code comes from the OTP page's arguments, so no mail has to be read.
        type(launch, R.id.token, code(launch))
        click(launch, R.id.signIn)
        goTo(launch, R.id.resetFragment)
        type(launch, R.id.pass, "newpass9")
        type(launch, R.id.pass2, "newpass9")
        click(launch, R.id.signIn)
        goTo(launch, R.id.loginFragment2)
        assertEquals("Password reset successfully", toast())

        // After the reset, the old password "secret1" gets "FAIL" and "newpass9" signs in.
        signInWith(launch, "Asha", "secret1")
        waitFor("FAIL") { toast() == "FAIL" }
        signInWith(launch, "Asha", "newpass9")
        waitFor("CarActivity") { launch.isFinishing }
        next(launch, CarActivity::class.java)
        assertTrue(AppPreference.getInstance().readBoolean("login"))
    }

    /** The code the server sent, as the user would read it from the mail: the OTP page holds it as TOKEN. */
    private fun code(launch: LaunchActivity): String {
        // The OTP page is the NavHostFragment's primary navigation fragment; the !! calls throw if
        // that page or its TOKEN argument is absent.
        val host = launch.supportFragmentManager.findFragmentById(R.id.launch_host_fragment) as NavHostFragment
        return host.childFragmentManager.primaryNavigationFragment!!.requireArguments().getString("TOKEN")!!
    }

    @Test
    fun forgotRefusesBadEmailWrongCodeAndUnmatchedPasswords() {
        register()
        val launch = loginPage()
        click(launch, R.id.textView2)
        goTo(launch, R.id.forgotFragment)
        // "asha.mail.com" has no @, so it is refused on the page: no toast follows and the page
        // stays on forgotFragment.
        type(launch, R.id.email, "asha.mail.com")
        click(launch, R.id.signIn)
        assertEquals("Invalid Email Address", error(launch, R.id.email))
        settle()
        assertNull("nothing is sent", toast())
        assertEquals(R.id.forgotFragment, page(launch))
        type(launch, R.id.email, "nobody@mail.com")
        click(launch, R.id.signIn)
        waitFor("refusal") { toast() == "Email not registered" }

        type(launch, R.id.email, "asha@mail.com")
        click(launch, R.id.signIn)
        goTo(launch, R.id.OTPFragment)
        val code = code(launch)
        // Picks a six-digit entry that surely differs from the real code.
        type(launch, R.id.token, if (code == "123456") "654321" else "123456")
        click(launch, R.id.signIn)
        assertEquals("Invalid OTP", toast())
        assertEquals(R.id.OTPFragment, page(launch))
        type(launch, R.id.token, code)
        click(launch, R.id.signIn)
        goTo(launch, R.id.resetFragment)

        type(launch, R.id.pass, "newpass9")
        click(launch, R.id.signIn)
        // With only the first password typed, pass2 reports Required.
        assertEquals("Required", error(launch, R.id.pass2))
        type(launch, R.id.pass2, "newpass8")
        click(launch, R.id.signIn)
        assertEquals("Password and confirm password doesn't match", toast())
        sentNothing(launch, "Change Password")
        assertEquals(R.id.resetFragment, page(launch))
        // A mismatch sends nothing, so the server still accepts the original password.
        assertTrue(accepted("Asha", "secret1"))
    }

    @Test
    fun codePageWithoutACodeRefusesAnEmptyEntry() {
        val launch = loginPage()
        // Navigating straight to OTPFragment gives the page no TOKEN argument, and an empty entry
        // is still refused.
        launch.findNavController(R.id.launch_host_fragment).navigate(R.id.OTPFragment)
        goTo(launch, R.id.OTPFragment)
        click(launch, R.id.signIn)
        assertEquals("Invalid OTP", toast())
        assertEquals(R.id.OTPFragment, page(launch))
    }
}
