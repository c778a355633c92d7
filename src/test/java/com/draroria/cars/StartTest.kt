package com.draroria.cars

import android.app.AlertDialog
import com.draroria.cars.stubs.ShopServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** Job 1: the launcher's splash hands over to the shop, and an outdated app is blocked. */
class StartTest : ShopTest() {

    @Test
    fun splashOpensHome() {
        val car = startApp()
        assertEquals(R.id.homeFragment, destination(car))
        assertTrue(texts(car.window.decorView).contains("Latest Products"))
        assertNotEquals("We became better", ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).title })
    }

    @Test
    fun otherServerVersionBlocksTheApp() {
        ShopServer.version = "2.0"
        val launch = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        waitFor("the update dialog") { ShadowAlertDialog.getLatestAlertDialog() != null }
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertEquals("We became better", shadowOf(dialog).title)
        assertTrue(dialog.isShowing)
    }
}
