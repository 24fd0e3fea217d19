/*
 * Holds helpers for reading trimmed field text and digits, clearing input errors, hiding the
 * keyboard, checking passwords against PASSWORD_PATTERN, storing the login in preferences, the
 * image cache folder, image loader setup and a greeting by hour. Only picasso holds state, created
 * on the first call.
 */
package com.event.app.utility

import android.content.Context
import android.support.design.widget.TextInputLayout
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import com.event.app.models.User
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration
import com.nostra13.universalimageloader.core.assist.QueueProcessingType
import com.squareup.picasso.Cache
import com.squareup.picasso.Picasso
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.regex.Pattern

object Utility {

    /**
     * SimpleDateFormat is not thread-safe, so these shared instances must be used from one thread
     * at a time.
     */
    val simpleDateFormat = SimpleDateFormat("EEEE, d MMMM yyyy")
    val simpleDateFormatWithoutYear = SimpleDateFormat("EEEE, d MMMM")

    fun getValue(view: TextView): String = view.text.toString().trim()

    fun takeDigit(text: String): String = text.filter { it.isDigit() }

    fun clearTextInputLayoutError(layouts: Array<TextInputLayout>) {
        layouts.forEach { it.error = null }
    }

    fun hideKeyboard(view: View) {
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * The pattern is compiled on each call, and matches requires the whole password to fit it.
     */
    fun isPasswordValid(password: String): Boolean = Pattern.compile(PASSWORD_PATTERN).matcher(password).matches()

    /** Stores the logged-in user: SplashActivity checks PREF_ISLOGIN, screens read "id" and "token". */
    fun savePref(context: Context, user: User, gPref: SharedPreference) {
        gPref.setSharedPreferenceBoolean(context, PREF_ISLOGIN, true)
        gPref.setSharedPreferenceInt(context, PREF_ID, user.id)
        gPref.setSharedPreferenceString(context, PREF_TOKEN, user.token)
        gPref.setSharedPreferenceString(context, PREF_FIRSTNAME, user.fname)
        gPref.setSharedPreferenceString(context, PREF_LASTNAME, user.lname)
        gPref.setSharedPreferenceString(context, PREF_EMAIL, user.email)
        gPref.setSharedPreferenceString(context, PREF_MOBILE, user.phoneNumber)
    }

    /** Logout: drops the login and the device token, which logout has unregistered. */
    fun clearPref(context: Context, gPref: SharedPreference) {
        gPref.clearPreferences(context)
    }

    /** Photos taken or picked for the profile; the FileProvider serves it as cache-path "images/". */
    fun getAppImageCacheDir(context: Context): File {
        // mkdirs returns false when the folder already exists; its result is not checked, so the
        // folder is returned either way.
        val dir = File(context.cacheDir, "images")
        dir.mkdirs()
        return dir
    }

    private var picasso: Picasso? = null

    /** The app's one image loader, without a memory cache; built on first use so its threads start once. */
    fun getPicasso(context: Context): Picasso {
        // The application context keeps the single instance from holding on to an activity.
        if (picasso == null) picasso = Picasso.Builder(context.applicationContext).memoryCache(Cache.NONE).build()
        return picasso!!
    }

    fun getImageLoadConfig(context: Context): ImageLoaderConfiguration =
        ImageLoaderConfiguration.Builder(context)
            .threadPriority(Thread.NORM_PRIORITY - 2)
            .denyCacheImageMultipleSizesInMemory()
            .diskCacheFileNameGenerator(Md5FileNameGenerator())
            .diskCacheSize(50 * 1024 * 1024)
            .tasksProcessingOrder(QueueProcessingType.LIFO)
            .build()

    fun getDailyGreetFromTime(): String {
        // Uses the device's local hour: 0–11 is morning, 12–16 is afternoon and 17–23 is evening,
        // so 16:59 is afternoon and 17:00 is evening.
        val hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
        return when {
            hour < 12 -> "Good morning"
            hour < 17 -> "Good afternoon"
            else -> "Good evening"
        }
    }
}
