/*
 * The notifications screen inflates its layout, sets the shared page title and calls close() on
 * the hosting CarActivity once the view exists; it loads no data.
 */
package com.draroria.cars.pages

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.draroria.cars.CarActivity
import com.draroria.cars.R

/**
 * The notifications screen. The app has no notification feed yet, so it shows an empty state.
 */
class NotificationFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.notification_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast below requires the fragment to be hosted by CarActivity; any other host throws
        // ClassCastException.
        view.findViewById<TextView>(R.id.pageTitle).text = "Notifications"
        (activity as CarActivity).close()
    }
}
