/*
 * Handles incoming FCM messages. It reads an optional "type" field from the data payload, and only
 * when the message also carries a notification part does it pick a CommonActivity screen title
 * from that type, send update broadcasts and post a system notification. onMessageReceived fetches
 * the NotificationManager into notiManager before any notification is built, and
 * getNotificationBuilder relies on it to register the channel on Android O and later. Every
 * notification is posted with id 0, so a new one replaces the one already shown.
 */
package com.event.app.fcm

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import android.util.Log

import com.event.app.R
import com.event.app.activity.CommonActivity
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import org.json.JSONObject
import com.event.app.utility.NOTIFICATION_CHANNEL_NAME_ONE
import com.event.app.utility.NOTIFICATION_CHANNEL_ONE_ID
import com.event.app.utility.NOTIFICATION_CONNECTION_ACCEPT
import com.event.app.utility.NOTIFICATION_CONNECTION_REQUEST
import com.event.app.utility.NOTIFICATION_MEETUP_ACCEPT
import com.event.app.utility.NOTIFICATION_MEETUP_REQUEST
import com.event.app.utility.NOTIFICATION_UPCOMING_EVENT

class MyFirebaseMessagingService : FirebaseMessagingService() {

    /**
     * Reassigned at the start of every onMessageReceived call and read by the notify and
     * channel-registration calls that follow it.
     */
    private lateinit var  notiManager: NotificationManager
    lateinit var notifyIntent : Intent
    private var TAG = "MessageService"
    /**
     * Holds the type of the message being handled. onMessageReceived clears it before each
     * message, so an earlier message's type never leaks into a later notification.
     */
    private var type= ""
    /*
   *
   *  called when fcm message comes in
   */
    override fun onMessageReceived(remoteMessage: RemoteMessage?) {
        super.onMessageReceived(remoteMessage)
        // Fetched before showNotification runs, because getNotificationBuilder calls
        // createNotificationChannel on this manager.
        notiManager =  getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // A null message throws here. Only messages with a data payload set type.
        type = ""
        if (remoteMessage!!.data.isNotEmpty()) {
            Log.e("TAG", "Message data payload: " + remoteMessage.data)
                // A payload with no "type" key leaves it empty.
                val json = JSONObject(remoteMessage.data)
                type = json.optString("type")
        }

        if (remoteMessage.notification != null) {
            Log.e("TAG", "Message Notification Body: " + remoteMessage.notification!!.body)
        }

        // data-only messages carry no notification to show
        remoteMessage.notification?.let { showNotification(type, it) }


    }


    private fun showNotification(json: JSONObject) {
        Log.e("Type ",json.getString("type"))
        if(json.getString("type").equals(NOTIFICATION_MEETUP_REQUEST,true) || json.getString("type").equals(NOTIFICATION_MEETUP_ACCEPT,true)) {
            notifyIntent = Intent(this, CommonActivity::class.java).putExtra("title",getString(R.string.menu_meetups))
        }
        notifyIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        notifyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        val jsonString = json.toString()
        val pendingIntent = PendingIntent.getActivity(this, 0, notifyIntent,
                PendingIntent.FLAG_UPDATE_CURRENT)
        val builder = getNotificationBuilder("GNS", jsonString, pendingIntent)
        builder.setStyle(Notification.BigTextStyle().bigText(jsonString))

        val n = builder.build()
        notiManager.notify(0, n)
    }

    /**
     * Type matching ignores case. A type that matches no branch opens the screen titled with
     * R.string.menu_now; this includes the empty type left by a payload without a "type" key.
     */
    private fun showNotification(type: String, rmNotification: RemoteMessage.Notification) {
        try {
            if(type.equals(NOTIFICATION_MEETUP_REQUEST,true) || type.equals(NOTIFICATION_MEETUP_ACCEPT,true)) {
                notifyIntent = Intent(this, CommonActivity::class.java).putExtra("title",getString(R.string.menu_meetups))
            }
            else if(type.equals(NOTIFICATION_CONNECTION_ACCEPT,true) || type.equals(NOTIFICATION_CONNECTION_REQUEST,true)) {
                notifyIntent = Intent(this, CommonActivity::class.java).putExtra("title",getString(R.string.connection))
                // Connection types send this broadcast and also the Event_UpdateScreen broadcast
                // below, so they produce two broadcasts.
                sendBroadcast(Intent("Event_connection"))
            }
            else if(type.equals(NOTIFICATION_UPCOMING_EVENT,true)) {
                notifyIntent = Intent(this, CommonActivity::class.java).putExtra("title",getString(R.string.menu_agenda))
            }
            else {
                notifyIntent = Intent(this, CommonActivity::class.java).putExtra("title",getString(R.string.menu_now))
            }

            // Sent for every type before the notification is built, even if building it later
            // throws.
            sendBroadcast(Intent("Event_UpdateScreen"))
            notifyIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            // NEW_TASK is required to start an activity from a service context. CLEAR_TOP reuses
            // an existing CommonActivity in the task and drops the activities above it.
            notifyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // With request code 0 and FLAG_UPDATE_CURRENT, every notification shares one
            // PendingIntent whose extras are overwritten with the newest title.
            val pendingIntent = PendingIntent.getActivity(this, 0, notifyIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT)
            if (rmNotification.link != null) {
                Log.e("TAG", "link :: " + rmNotification.link!!.path)
            }
            // A notification with no title or body throws here. The catch below only prints the
            // stack trace, so nothing is posted for that message.
            val builder = getNotificationBuilder(rmNotification.title!!,
                    rmNotification.body!!, pendingIntent)
            builder.setStyle(Notification.BigTextStyle().bigText(rmNotification.body!!))

            val n = builder.build()
            notiManager.notify(0, n)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Builds a notification with the launcher bitmap as the large icon and the primary color for
     * lights and accent. It auto-cancels on tap and opens the given PendingIntent.
     */
    private fun getNotificationBuilder(title: String, message: String, pendingIntent: PendingIntent): Notification.Builder {
        val icon = BitmapFactory.decodeResource(resources,
                R.mipmap.ic_launcher)
        val color = applicationContext.resources.getColor(R.color.colorPrimary)
        val builder: Notification.Builder
        // From Android O on, a notification needs a channel. Registering this channel id again on
        // each call does not create a duplicate channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val mChannel = NotificationChannel(NOTIFICATION_CHANNEL_ONE_ID, NOTIFICATION_CHANNEL_NAME_ONE, NotificationManager.IMPORTANCE_HIGH)
            mChannel.enableLights(true)
            mChannel.lightColor = color
            mChannel.setShowBadge(true)
            mChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            notiManager.createNotificationChannel(mChannel)
            builder = Notification.Builder(this, NOTIFICATION_CHANNEL_ONE_ID)
        } else {
            builder = Notification.Builder(this)
        }
        builder.setContentTitle(title)  //Set the title
                .setContentText(message) //Set the message
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setLargeIcon(icon) // set the Icon
                .setSmallIcon(R.mipmap.ic_notification_tray) //Set the small icon
                .setContentIntent(pendingIntent) //Set the pending Intent.
                .setWhen(0)
                .setLights(color, 500, 500) //Set Light
                .setVibrate(longArrayOf(0))      //Set vibration
        // The strict comparison means API 21 itself skips this block; only API 22 and later get
        // the priority, visibility and color set here.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            builder.setPriority(Notification.PRIORITY_HIGH)
            builder.setVisibility(Notification.VISIBILITY_PUBLIC)
            builder.setColor(color)
        }

        return builder
    }

}
