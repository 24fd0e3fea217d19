/*
 * Stores and reads string, int and boolean values in one private SharedPreferences file named by
 * PREF_FILE, under keys chosen by the caller, and can wipe that file. Setters use apply, so a new
 * value is visible to later reads in the same process right away and reaches disk later. Getters
 * return defValue when the key is missing.
 */
package com.event.app.utility

import android.content.Context

object SharedPreference {

    internal fun setSharedPreferenceString(context: Context, key: String, value: String) {
        val editor = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE).edit()
        editor.putString(key, value)
        // apply returns nothing and reports no failure, unlike commit.
        editor.apply()
    }

    internal fun setSharedPreferenceInt(context: Context, key: String, value: Int) {
        val editor = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE).edit()
        editor.putInt(key, value)
        editor.apply()
    }

    internal fun setSharedPreferenceBoolean(context: Context, key: String, value: Boolean) {
        val editor = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE).edit()
        editor.putBoolean(key, value)
        editor.apply()
    }

    /**
     * The result is nullable because getString may return null, for example when null is stored
     * for the key.
     */
    internal fun getSharedPreferenceString(context: Context, key: String, defValue: String): String? {
        val sharedPrefs = context.getSharedPreferences(
                PREF_FILE, Context.MODE_PRIVATE)
        return sharedPrefs.getString(key, defValue)
    }

    internal fun getSharedPreferenceInt(context: Context, key: String, defValue: Int): Int {
        val sharedPrefs = context.getSharedPreferences(
                PREF_FILE, Context.MODE_PRIVATE)
        // If the key holds a value of another type, getInt throws a ClassCastException instead of
        // returning defValue.
        return sharedPrefs.getInt(key, defValue)
    }

    internal fun getSharedPreferenceBoolean(context: Context, key: String, defValue: Boolean): Boolean {
        val sharedPrefs = context.getSharedPreferences(
                PREF_FILE, Context.MODE_PRIVATE)
        return sharedPrefs.getBoolean(key, defValue)
    }

    fun clearPreferences(context: Context){
        // Removes every key in this file, including keys written by any other caller that shares
        // PREF_FILE.
        context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE).edit().clear().apply()
    }
}
