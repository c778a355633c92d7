package com.draroria.cars.helper

import android.os.AsyncTask
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket

open class CheckInternet : AsyncTask<Void, Void, Boolean>() {

    companion object {
        /**
         * The address probed; a run on a closed network points it at this machine.
         */
        var HOST = "8.8.8.8"
        var PORT = 53
    }

    override fun doInBackground(vararg voids: Void): Boolean {
        try {
            val sock = Socket()
            // True only if a TCP connect to HOST:PORT succeeds within 1500 ms; any IOException
            // yields false.
            val socketAddress = InetSocketAddress(HOST, PORT)
            sock.use { it.connect(socketAddress, 1500) }
            return true
        } catch (e: IOException) {
            // Unreachable: treated as no connection
        }

        return false
    }

    override fun onProgressUpdate(vararg values: Void) {
        super.onProgressUpdate(*values)
    }

    override fun onPostExecute(success: Boolean?) {
        super.onPostExecute(success)
    }


}
