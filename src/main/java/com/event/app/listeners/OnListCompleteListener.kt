/*
 * Single callback with no arguments, fired when a list is complete.
 */
package com.event.app.listeners

interface OnListCompleteListener {
    fun onListComplete()
}
