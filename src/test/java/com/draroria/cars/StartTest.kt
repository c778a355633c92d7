/*
 * Starts the app from LaunchActivity and checks what happens when the shop server reports its
 * version. A matching version leads to Home, and a different version leads to a "We became better"
 * dialog. When the launcher is closed before the version reply arrives, neither the dialog nor
 * another activity appears. A version reply that is not JSON must not reach RxJava's global error
 * handler.
 */
package com.draroria.cars

import android.app.AlertDialog
import com.draroria.cars.stubs.ShopServer
import io.reactivex.plugins.RxJavaPlugins
import java.util.concurrent.CountDownLatch
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** The launcher's splash hands over to the shop, and an outdated app is blocked. */
class StartTest : ShopTest() {

    @Test
    fun splashOpensHome() {
        val car = startApp()
        assertEquals(R.id.homeFragment, destination(car))
        assertTrue(texts(car.window.decorView).contains("Latest Products"))
        // Home must show without the update dialog's title.
        assertNotEquals("We became better", ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).title })
    }

    @Test
    fun otherServerVersionBlocksTheApp() {
        // A server version that differs from the app's blocks the app.
        ShopServer.version = "2.0"
        val launch = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        waitFor("the update dialog") { ShadowAlertDialog.getLatestAlertDialog() != null }
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertEquals("We became better", shadowOf(dialog).title)
        assertTrue(dialog.isShowing)
    }

    @Test
    fun launcherLeftEarlyStartsNothingAndShowsNoDialog() {
        ShopServer.version = "2.0"
        val held = CountDownLatch(1)
        // The version reply is held until the launcher has been destroyed; settle() and pass(1000)
        // then let the reply and the splash's delay run.
        replies({ held.await(); it }) {
            val launch = Robolectric.buildActivity(LaunchActivity::class.java).setup()
            launch.pause().stop().destroy()
            held.countDown()
            settle()
            pass(1000)
            assertNull(ShadowAlertDialog.getLatestAlertDialog())
            assertNull(shadowOf(launch.get()).nextStartedActivity)
        }
    }

    @Test
    fun failedVersionCheckIsHandledByTheShop() {
        val unhandled = ArrayList<Throwable>() // on a device these end the app
        // Collects the errors that RxJava would otherwise pass to its global handler.
        RxJavaPlugins.setErrorHandler { unhandled += it }
        try {
            replies({ MockResponse().setBody("not json") }) {
                Robolectric.buildActivity(CarActivity::class.java).setup()
                settle()
            }
        } finally {
            RxJavaPlugins.reset()
        }
        // Confirms that the version was actually asked for, so the empty list shows the error was
        // handled.
        assertTrue(received(ShopServer).any { it.path == "/user/version" })
        assertEquals(emptyList<Throwable>(), unhandled)
    }
}
