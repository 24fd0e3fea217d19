/*
 * Callback contract that hands listeners the clicked object together with an integer action code.
 */
package com.event.app.listeners

interface ItemClickListener {
    fun onClick(objects: Any, action: Int)
}
