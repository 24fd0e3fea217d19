/*
 * Shows two users side by side: the one passed in the "user" intent extra as the receiver, and, as
 * the sender, the one loaded through UserDao by the id stored in shared preferences under PREF_ID.
 * onCreate fills both avatars, names and types, then inflates one row per receiver interest into
 * layInterest.
 */
package com.event.app.activity

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.event.app.R
import com.event.app.database.dao.UserDao
import com.event.app.models.User
import com.event.app.utility.Utility
import com.event.app.utility.PREF_ID
import kotlinx.android.synthetic.main.activity_network.*

class NetworkActivity : BaseActivity() {

    var senderUser: User = User()
    var receiverUser: User = User()

    var userDao: UserDao = UserDao()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_network)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        // The cast throws if the extra is missing or is not a User, so callers must always supply
        // it.
        receiverUser = intent.getSerializableExtra("user") as User
        // With no stored id, 0 is passed to getUserById.
        senderUser = userDao.getUserById(gPref.getSharedPreferenceInt(this, PREF_ID, 0))

        val picasso = Utility.getPicasso(this)

        //LOAD SENDER IMAGE
        if (senderUser.userImage.isNotEmpty()) {
            picasso.load(senderUser.userImage)
                    .into(imgSender)
        } else {
            // An empty image string falls back to the bundled avatar instead of asking Picasso to
            // load it.
            imgSender.setImageDrawable(resources.getDrawable(R.drawable.avtar))
        }

        //LOAD RECEIVER IMAGE
        if (receiverUser.userImage.isNotEmpty()) {
            picasso.load(receiverUser.userImage)
                    .into(imgReceiver)
        } else {
            imgReceiver.setImageDrawable(resources.getDrawable(R.drawable.avtar))
        }
        txtReceiverName.text = receiverUser.fname + " " + receiverUser.lname
        txtSenderName.text = senderUser.fname + " " + senderUser.lname
        txtSenderType.text = senderUser.type
        txtReceiverType.text = receiverUser.type

        //for receiver users
        receiverUser.interest.forEach {

            // With a null parent, the row's root layout params are ignored, so spacing is set in
            // code below.
            val interestView: View = layoutInflater.inflate(R.layout.lay_shared_interest, null)

            val txtInterest: TextView = interestView.findViewById(R.id.txtInterest)
            // setPadding takes pixels, so this spacing does not scale with screen density.
            interestView.setPadding(10, 10, 10, 10)
            txtInterest.compoundDrawablePadding = 10
            txtInterest.text = it
            layInterest.addView(interestView)

        }

    }

}
