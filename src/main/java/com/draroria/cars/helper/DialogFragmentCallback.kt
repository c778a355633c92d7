/*
 * Callback through which a dialog hands back filter options in a Bundle.
 */
package com.draroria.cars.helper

import android.os.Bundle

public interface DialogFragmentCallback {
    public fun applyFilter(bundle: Bundle)
}
