/*
 * Wraps an Activity to show user feedback: light-themed dialogs with an OK button, long toasts,
 * one shared loading dialog and readable error text. Each UI call is sent through runOnUiThread,
 * so callers can use it from background threads. The loading dialog is built on first use and then
 * reused. Calls to showProgressDialog and hideProgressDialog are meant to come in pairs, and a
 * counter lets overlapping requests keep the dialog open. handle prints the stack trace, turns the
 * exception into text with getError and shows it in a dialog titled "Error".
 */
package com.event.app.utility

import android.app.Activity
import android.widget.Toast

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.Theme

class MessageUtil(context: Activity) {
    /**
     * Built on the first showProgressDialog call and reused after that, so there is at most one
     * loading dialog per instance.
     */
    private var dialog: MaterialDialog? = null
    /**
     * Counts showProgressDialog calls not yet matched by hideProgressDialog; two shows and one
     * hide leave it at 1, and the dialog stays visible.
     */
    private var progressMessageCounter = 0
    /**
     * Each UI method does nothing while this is null, because every call starts with context?.
     */
    private var context: Activity? = context

    /**
     * Checks run in order as case-insensitive substring matches, and the first match wins. A null
     * message skips every check and gives the exception's own text.
     */
    fun getError(ex: Exception): String {

        // Example: "Unable to resolve host" becomes "unable to resolve host" after lowercasing, so
        // the first check gives "Internet is not available." before any later check runs.
        if ((ex.message?.toLowerCase()?.indexOf("unable to resolve host") ?: -1) > -1)
            return "Internet is not available."
        if ((ex.message?.toLowerCase()?.indexOf("read timed out") ?: -1) > -1)
            return "Low network connectivity or timeout."
        if ((ex.message?.toLowerCase()?.indexOf("could not read json") ?: -1) > -1)
            return "Invalid response received from server."
        // These five network markers all give the same message, so their order among themselves
        // does not change the result.
        if ((ex.message?.toLowerCase()?.indexOf("enetunreach") ?: -1) > -1)
            return "Timeout has occurred after 5 seconds, please try again shortly"
        if ((ex.message?.toLowerCase()?.indexOf("ehostunreach") ?: -1) > -1)
            return "Timeout has occurred after 5 seconds, please try again shortly"
        if ((ex.message?.toLowerCase()?.indexOf("no route to host") ?: -1) > -1)
            return "Timeout has occurred after 5 seconds, please try again shortly"
        if ((ex.message?.toLowerCase()?.indexOf("etimedout") ?: -1) > -1)
            return "Timeout has occurred after 5 seconds, please try again shortly"
        if ((ex.message?.toLowerCase()?.indexOf("failed to connect") ?: -1) > -1)
            return "Timeout has occurred after 5 seconds, please try again shortly"

        // When the message is null, toString gives the exception's class name instead.
        return ex.message ?: ex.toString()

    }

    /**
     * The Int overloads pass string resource IDs to the builder, while the String ones pass
     * literal text; each call builds and shows a separate dialog.
     */
    fun showMessageDialog(message: String) {
        context?.runOnUiThread {
            MaterialDialog.Builder(context!!)
                    .theme(Theme.LIGHT)
                    .content(message)
                    .positiveText("OK")
                    .show()
        }
    }

    fun showMessageDialog(message: Int) {
        context?.runOnUiThread {
            MaterialDialog.Builder(context!!)
                    .theme(Theme.LIGHT)
                    .content(message)
                    .positiveText("OK")
                    .show()
        }
    }

    fun showMessageDialog(title: String, message: String) {
        context?.runOnUiThread {
            MaterialDialog.Builder(context!!)
                    .theme(Theme.LIGHT)
                    .title(title)
                    .content(message)
                    .positiveText("OK")
                    .show()
        }
    }

    fun showMessageDialog(title: Int, message: Int) {
        context?.runOnUiThread {
            MaterialDialog.Builder(context!!)
                    .theme(Theme.LIGHT)
                    .title(title)
                    .content(message)
                    .positiveText("OK")
                    .show()
        }
    }

    fun showMessageDialog(title: Int, message: String) {
        context?.runOnUiThread {
            MaterialDialog.Builder(context!!)
                    .theme(Theme.LIGHT)
                    .title(title)
                    .content(message)
                    .positiveText("OK")
                    .show()
        }
    }

    fun showMessageDialog(title: String, message: Int) {
        context?.runOnUiThread {
            MaterialDialog.Builder(context!!)
                    .theme(Theme.LIGHT)
                    .title(title)
                    .content(message)
                    .positiveText("OK")
                    .show()
        }
    }

    /**
     * Shows the toast for the long duration; the Int overload below takes a string resource ID.
     */
    fun showToast(message: String) {
        context?.runOnUiThread {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show()
        }
    }

    fun showToast(message: Int) {
        context?.runOnUiThread {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show()
        }
    }

    fun showProgressDialog() {

        context?.runOnUiThread {
            // The first call builds an indeterminate spinner that cannot be cancelled; later calls
            // show the same instance again.
            if (dialog == null)
                dialog = MaterialDialog.Builder(context!!)
                        .theme(Theme.LIGHT)
                        .content("Loading Please wait...")
                        .cancelable(false)
                        .progress(true, 0)
                        .show()
            else
                dialog!!.show()
            progressMessageCounter++
        }
    }

    fun hideProgressDialog() {
        context?.runOnUiThread {

            // only dismiss once the last outstanding request has finished
            if (dialog != null && progressMessageCounter <= 1) {
                dialog!!.dismiss()
            }
            // Decrements even when it does not dismiss: from 2, one hide leaves the dialog open at
            // 1, and the next hide dismisses it and leaves 0.
            progressMessageCounter--
        }
    }

    fun handle(ex: Exception) {
        context?.runOnUiThread {
            ex.printStackTrace()
            // This already runs on the UI thread, so the nested runOnUiThread in showMessageDialog
            // runs at once instead of being queued.
            showMessageDialog("Error", getError(ex))
        }
    }
}
