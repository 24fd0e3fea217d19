/*
 * Serializable row model that holds a name, a connection flag and a header-row flag.
 */
package com.event.app.models

import java.io.Serializable

class Connection: Serializable {
    var name = ""
    var isConnected = false
    var isHeader = false
}
