// Stand-in for io.fabric.sdk.android (Fabric): kits are kept, nothing is reported.
package io.fabric.sdk.android

import android.content.Context

abstract class Kit

class Fabric private constructor(val kits: List<Kit>) {
    class Builder(context: Context) {
        private var kits = emptyList<Kit>()
        fun kits(vararg kits: Kit) = apply { this.kits = kits.toList() }
        fun build() = Fabric(kits)
    }

    companion object {
        fun with(fabric: Fabric) = fabric
    }
}
