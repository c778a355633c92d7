package com.draroria.cars

import android.graphics.Bitmap
import android.graphics.Canvas
import java.io.File
import org.junit.Test

/**
 * The start command's host (see README): runs the app from its launcher in Robolectric against the
 * stand-in shop server, lets the splash hand over to CarActivity and prints the texts of the screen
 * it shows. Where Robolectric's native graphics load (-Drobolectric.graphicsMode=NATIVE, x86_64),
 * it also saves a PNG of that screen.
 */
class AppHost : ShopTest() {

    @Test
    fun start() {
        val car = startApp()
        val screen = car.window.decorView
        println("== ${car.javaClass.simpleName}: ${car.title}")
        texts(screen).filter { it.isNotBlank() }.forEach { println(it) }
        if (System.getProperty("robolectric.graphicsMode") == "NATIVE") {
            val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
            screen.draw(Canvas(bitmap))
            val png = File("target/screen.png")
            png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("== screen saved to ${png.absolutePath}")
        } else {
            println("== no PNG: native graphics are not loaded on this machine")
        }
    }
}
