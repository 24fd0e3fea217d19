/*
 * Lets the signed-in user edit first name, last name, bio and profile photo, then posts them to
 * the profile API. onCreate loads the User from the local DAO by the id stored in preferences,
 * fills the form through bindData and wires the Done and change-photo buttons. A photo comes from
 * openCamera or pickImage; onActivityResult previews it and leaves its path in file, which the
 * Done handler uploads. When a permission is missing, the request result comes back through
 * onRequestPermissionsResult, which calls the same photo method again once the permissions are
 * held. On a successful save, the local record is updated, a broadcast is sent and a dialog closes
 * the screen.
 */
package com.event.app.activity

import com.event.app.utility.API_PROFILE_URL
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.support.design.widget.TextInputLayout
import android.support.v4.app.ActivityCompat
import android.support.v4.content.FileProvider
import android.support.v7.widget.Toolbar
import android.util.Log
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import com.event.app.R
import com.event.app.database.dao.UserDao
import com.event.app.models.User
import com.event.app.net.JSONApi
import com.event.app.response.ProfileDetailResponse
import com.event.app.utility.Utility
import com.event.app.utility.HEADER_AUTHORIZATION
import com.event.app.utility.PREF_ID
import com.event.app.utility.PREF_TOKEN
import com.event.app.utility.RESPONSE_SUCCESS
import com.fgm.app.utils.ImagePickClass

import de.hdodenhof.circleimageview.CircleImageView

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

import org.jetbrains.anko.sdk25.coroutines.onClick

class SettingProfileActivity : BaseActivity() {

    /**
     * Assigned in onCreate before bindData runs; bindData and the success callback both read and
     * change it.
     */
    lateinit var user: User

    var userDao = UserDao()

    var isKitKat: Boolean = false

    /**
     * Holds the camera output target from openCamera, or the URI resolved from a gallery result.
     */
    lateinit var fileUri: Uri

    /**
     * Photo chosen for upload; stays null until a capture or pick succeeds, and its path is what
     * Done sends.
     */
    var file: File? = null
    /**
     * Value of file from before the current camera launch, put back if the capture does not return
     * RESULT_OK, so cancelling keeps an earlier choice.
     */
    private var lastFile: File? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings_profile)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        val txtTitle = findViewById<TextView>(R.id.txtTitle)
        txtTitle.text = resources.getString(R.string.edit_profile)

        findViewById<TextInputLayout>(R.id.tlFirstName).hint = getString(R.string.first_name).toUpperCase()
        findViewById<TextInputLayout>(R.id.tlLastName).hint = getString(R.string.last_name).toUpperCase()
        findViewById<TextInputLayout>(R.id.tlBio).hint = getString(R.string.bio).toUpperCase()

        // The id defaults to 0 when none is stored.
        user = userDao.getUserById(gPref.getSharedPreferenceInt(this, PREF_ID, 0))

        bindData()


        findViewById<Button>(R.id.btnDone).onClick {

            val firstName = Utility.getValue(findViewById<EditText>(R.id.edtFirstName))
            val lastName = Utility.getValue(findViewById<EditText>(R.id.edtLastName))
            val bio = Utility.getValue(findViewById<EditText>(R.id.edtBio))

            // Absolute path of the photo last captured or picked, or an empty string when no new
            // photo was chosen, so the request always carries an image field.
            val imagePath = file?.absolutePath ?: ""

            // Posts the form to API_PROFILE_URL with a Bearer token read from preferences and
            // parses the reply into ProfileDetailResponse.
            JSONApi(gPref).withContext(this@SettingProfileActivity, gPref)
                .requestParams(paramsBuilder.getProfile(fName = firstName, lName = lastName, pbio = bio, uimage = imagePath))
                .parser(ProfileDetailResponse::class.java)
                .addHeader(HEADER_AUTHORIZATION, "Bearer " + gPref.getSharedPreferenceString(this@SettingProfileActivity, PREF_TOKEN, ""))
                .handleNetworkError(true)
                .onSuccess(object : JSONApi.OnSuccess<ProfileDetailResponse> {
                    override fun onSuccess(response: ProfileDetailResponse) {
                        if (response.status_code == RESPONSE_SUCCESS) {
                            // The server image is copied only when non-empty, so an empty value
                            // keeps the existing local image URL.
                            if (response.profileResult.user.userImage.isNotEmpty()) {
                                user.userImage = response.profileResult.user.userImage
                            }
                            user.fname = response.profileResult.user.fname
                            user.lname = response.profileResult.user.lname
                            user.bio = response.profileResult.user.bio
                            // Saved before the broadcast, so anything that reacts to it by reading
                            // the DAO gets the new values.
                            userDao.createUpdate(user)

                            sendBroadcast(Intent("Event_UpdateScreen"))

                            bindData()
                            // Not cancelable, so the screen closes only when OK is pressed.
                            AlertDialog.Builder(this@SettingProfileActivity)
                                .setMessage(getString(R.string.setting_profile_update))
                                .setCancelable(false)
                                .setPositiveButton(R.string.ok) { di, _ ->
                                    di.dismiss()
                                    finish()
                                }.show()

                        } else {
                            // Relies on the server sending error whenever status_code is not
                            // RESPONSE_SUCCESS; the !! throws if it is null.
                            messageUtil.showMessageDialog(response.error!!)
                        }
                    }
                })
                .onFailure(object : JSONApi.OnFailure {
                    override fun onFail(error: String) {
                        appLogger.log("error" + error)
                        // An empty error message is only logged, with no toast.
                        if (error.isNotEmpty()) {
                            messageUtil.showToast(message = error)
                        }
                    }
                })
                .executePost(API_PROFILE_URL)
        }

        findViewById<Button>(R.id.changeProfilePhoto).onClick {
            AlertDialog.Builder(this@SettingProfileActivity)
                .setItems(R.array.Profile_Photo_Changing) { _, which ->
                    when (which) {
                        0 -> openCamera() // Take photo
                        1 -> pickImage() // Choose from gallery
                    }
                }.create().show()
        }

    }

    /**
     * Overwrites the fields from user, so after a save they show the values the server returned;
     * with an empty image URL the image view is left unchanged.
     */
    fun bindData() {
        findViewById<EditText>(R.id.edtFirstName).setText(user.fname)
        findViewById<EditText>(R.id.edtLastName).setText(user.lname)
        findViewById<EditText>(R.id.edtBio).setText(user.bio)
        val picasso = Utility.getPicasso(this)
        if (user.userImage.isNotEmpty())
            picasso.load(user.userImage).into(findViewById<CircleImageView>(R.id.imgUser))
    }

    fun pickImage() {
        // Only storage is checked, but camera is requested too; the method returns here and runs
        // again from onRequestPermissionsResult under PERMISSION_GALLERY.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf(android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE), PERMISSION_GALLERY)
            return
        }

        val mimeTypes = arrayOf("image/*")

        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            isKitKat = true
            intent.type = if (mimeTypes.size == 1) mimeTypes[0] else "*/*"
            if (mimeTypes.isNotEmpty()) {
                intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes)
            }
        } else {
            var mimeTypesStr = ""
            for (mt in mimeTypes) {
                mimeTypesStr += "$mt|"
            }
            intent.type = mimeTypesStr.substring(0, mimeTypesStr.length - 1)
        }
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), REQUEST_CHOOSE_PHOTO)
    }

    fun openCamera() {
        // On Android M and later, both camera and storage must be granted; otherwise the result
        // returns under PERMISSION_CAMERA.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
            ActivityCompat.requestPermissions(this, arrayOf(android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE), PERMISSION_CAMERA)
        } else {
            val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            val simpleDateFormat = SimpleDateFormat("yyyyMMdd_HHmmss")
            lastFile = file
            // Named from the current time as yyyyMMdd_HHmmss plus ".png", so captures made in
            // different seconds get distinct files; a same-named file is deleted first.
            file = File(Utility.getAppImageCacheDir(this), simpleDateFormat.format(Date()) + ".png")
            Log.e("File Name", file!!.absolutePath)
            if (file!!.exists()) file!!.delete()
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                fileUri = Uri.fromFile(file)
            } else {
                fileUri = FileProvider.getUriForFile(this, "com.gns.event.provider", file!!)
            }
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri)
            startActivityForResult(cameraIntent, REQUEST_CAMERA_PHOTO)
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, imageReturnedIntent: Intent?) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent)
        when (requestCode) {
            REQUEST_CAMERA_PHOTO -> {

                // The camera writes into file through EXTRA_OUTPUT, so on success that file is
                // loaded as the preview.
                if (resultCode == Activity.RESULT_OK) {
                    val picasso = Utility.getPicasso(this)
                    picasso.load(file!!).into(findViewById<CircleImageView>(R.id.imgUser))
                } else file = lastFile

            }
            REQUEST_CHOOSE_PHOTO -> {
                // A cancelled chooser returns no data
                if (imageReturnedIntent == null) return
                // file is replaced before the resultCode check, so any returned data sets the
                // upload path; only the preview depends on RESULT_OK.
                fileUri = ImagePickClass.getFileUri(this, imageReturnedIntent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                file = File(fileUri.path)
                if (resultCode == Activity.RESULT_OK) {
                    val picasso = Utility.getPicasso(this)
                    picasso.load(file!!).into(findViewById<CircleImageView>(R.id.imgUser))
                }
            }
        }
    }


    /**
     * Request codes separate the two activity results and the two permission requests, so all four
     * values must stay distinct.
     */
    companion object {
        private const val REQUEST_CHOOSE_PHOTO = 1012
        private const val PERMISSION_CAMERA = 1009
        private const val REQUEST_CAMERA_PHOTO = 1011
        private const val PERMISSION_GALLERY = 1010
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            PERMISSION_CAMERA -> {
                // Checks the current permission state rather than grantResults; if either
                // permission is still denied, the camera is not reopened.
                if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    openCamera()
                } else {
                    super.onRequestPermissionsResult(requestCode, permissions, grantResults)
                }
            }
            // If storage is granted the picker is launched again; otherwise nothing more happens.
            PERMISSION_GALLERY -> if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            } else {
                pickImage()
            }
        }
    }
}
