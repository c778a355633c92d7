// A small stand-in for the crystal range seek bar library's listener (no registry serves that
// library): only the members this app calls, written for the app.
package com.crystal.crystalrangeseekbar.interfaces

interface OnRangeSeekbarChangeListener {
    fun valueChanged(minValue: Number?, maxValue: Number?)
}
