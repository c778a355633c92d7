/*
 * Tests CheckInternet against loopback ports. probe sets the shared static HOST and PORT, runs an
 * anonymous subclass whose onPostExecute stores the result, and returns once that result arrives.
 */
package com.draroria.cars

import com.draroria.cars.helper.CheckInternet
import java.net.InetAddress
import java.net.ServerSocket
import org.junit.Assert.assertEquals
import org.junit.Test

/** The reachability probe reports whether a TCP connect to its address succeeds. */
class CheckInternetTest : ShopTest() {

    private fun probe(port: Int): Boolean? {
        CheckInternet.HOST = "127.0.0.1"
        CheckInternet.PORT = port
        var result: Boolean? = null
        object : CheckInternet() {
            override fun onPostExecute(success: Boolean?) {
                result = success
            }
        }.execute()
        waitFor("the probe") { result != null }
        return result
    }

    @Test
    fun reportsWhetherTheAddressAnswers() {
        // Port 0 lets the system choose a free port. A listening socket answers with true, and a
        // port whose socket was closed answers with false.
        ServerSocket(0, 1, InetAddress.getByName("127.0.0.1")).use { assertEquals(true, probe(it.localPort)) }
        val closed = ServerSocket(0, 1, InetAddress.getByName("127.0.0.1")).run { close(); localPort }
        assertEquals(false, probe(closed))
    }
}
