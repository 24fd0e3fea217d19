// Stand-in for com.linkedin.platform.utils.Scope (LinkedIn Mobile SDK): the permissions asked for at sign-in.
package com.linkedin.platform.utils

class Scope private constructor(val permissions: List<String>) {
    companion object {
        const val R_BASICPROFILE = "r_basicprofile"
        const val R_EMAILADDRESS = "r_emailaddress"
        fun build(vararg permissions: String) = Scope(permissions.toList())
    }
}
