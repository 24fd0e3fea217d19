/*
 * Application subclass that publishes itself through a static instance set when constructed, then
 * enables Firebase messaging auto-init and starts Fabric with the Crashlytics kit.
 */
package com.event.app

import android.app.Application
import com.crashlytics.android.Crashlytics
import com.google.firebase.messaging.FirebaseMessaging
import io.fabric.sdk.android.Fabric

class GNSApp : Application() {

    companion object {

        lateinit var instance : GNSApp;

    }

    init {
        instance = this
    }

    override fun onCreate() {
        super.onCreate()
        val fcmInstance : FirebaseMessaging = FirebaseMessaging.getInstance()
        fcmInstance.isAutoInitEnabled = true

        Fabric.with(Fabric.Builder(this).kits(Crashlytics()).build())
    }
}
