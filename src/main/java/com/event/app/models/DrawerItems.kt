/*
 * Plain holder for a drawer entry's title, its optional icon and its nullable badge number.
 */
package com.event.app.models

import android.graphics.drawable.Drawable

class DrawerItems {
    var title: String = ""
    var icon: Drawable? = null
    var badge: Int? = null
}
