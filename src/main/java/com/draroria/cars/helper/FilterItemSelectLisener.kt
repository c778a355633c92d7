/*
 * Listener contract that reports a selected filter item by its title string.
 */
package com.draroria.cars.helper

interface FilterItemSelectLisener {
    fun itemSelect(title: String)
}
