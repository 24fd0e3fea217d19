/*
 * Lets the signed-in user edit arrival and departure flight numbers, airlines and dates, then
 * saves them to the server and the local user record. onCreate loads the user whose id is stored
 * in preferences, fills six fields with it, and sets up two date pickers that write formatted
 * dates back into the date fields. Done reads all six fields into the activity's string properties
 * and posts them with a bearer token. Only when the server reports success are those same
 * properties copied into the user and stored through userDao, before a dialog closes the screen;
 * on any other result the stored user is left unchanged.
 */
package com.event.app.activity

import com.event.app.utility.API_UPADATE_FLIGHT_URL
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.os.Bundle
import android.support.v7.app.AlertDialog
import com.event.app.R
import com.event.app.database.dao.UserDao
import com.event.app.models.User
import com.event.app.net.JSONApi
import com.event.app.response.BaseResponse
import com.event.app.utility.Utility
import com.event.app.utility.HEADER_AUTHORIZATION
import com.event.app.utility.PREF_ID
import com.event.app.utility.PREF_TOKEN
import com.event.app.utility.RESPONSE_SUCCESS
import kotlinx.android.synthetic.main.activity_setting_flights.*
import org.jetbrains.anko.sdk25.coroutines.onClick
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class SettingFlightsActivity : BaseActivity() {
    var userDao: UserDao = UserDao()
    var user: User = User()
    /**
     * These six properties are set on Done and read again in the success callback, so they must be
     * assigned before executePost and not changed while the request is running.
     */
    var arrvingFlightNo = ""
    var departingFlightNo = ""
    var arrvingAirline = ""
    var departingAirline = ""
    var arrvingDate = ""
    var departingDate = ""
    /**
     * Day without padding, full month name, four-digit year, with English month names on any
     * device, as the Date(String) calls below read them.
     */
    var simpleDateFormat = SimpleDateFormat("d MMMM yyyy", Locale.ENGLISH)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting_flights)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        // The id falls back to 0 when PREF_ID has never been stored.
        user = userDao.getUserById(gPref.getSharedPreferenceInt(this@SettingFlightsActivity, PREF_ID, 0))
        txtTitle.text = resources.getString(R.string.edit_flights)
        edtArrivingFlightNo.setText(user.arrivingFlightNo)
        edtDepartingFlight.setText(user.departingFlightNo)
        edtArrivingDate.setText(user.arrivingDate)
        edtDepartingDate.setText(user.departingDate)
        edtArrivingAirline.setText(user.arrivingAirline)
        edtDepartingAirline.setText(user.departingAirline)

        // arrivingCalendar outlives each dialog, so reopening the picker starts from the last
        // chosen day rather than the saved one.
        val arrivingCalendar = Calendar.getInstance()
        // Both a null and an empty stored date leave the calendar at the current time.
        if (user.arrivingDate != null && user.arrivingDate.isNotEmpty()){
            // Pre-loads the picker with the saved arrival date; when none is stored,
            // arrivingCalendar stays at the current time.
            arrivingCalendar.timeInMillis = Date(user.arrivingDate).time
        }

        edtArrivingDate.onClick {
            Utility.hideKeyboard(edtArrivingDate)
            val dateSetListener = DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
                view.minDate = (System.currentTimeMillis() - 1000)
                // DatePicker months and Calendar.MONTH are both zero-based (2 is March), so
                // monthOfYear is passed through without adjustment.
                arrivingCalendar.set(Calendar.YEAR, year)
                arrivingCalendar.set(Calendar.MONTH, monthOfYear)
                arrivingCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                // The shown text uses the class format, so a saved date can be read back by
                // Date(String) on the next visit.
                edtArrivingDate.setText(simpleDateFormat.format(arrivingCalendar.timeInMillis))
            }
            // The dialog opens on whatever day arrivingCalendar currently holds.
            val datePickerDialog = DatePickerDialog(this@SettingFlightsActivity, dateSetListener, arrivingCalendar.get(Calendar.YEAR), arrivingCalendar.get(Calendar.MONTH), arrivingCalendar.get(Calendar.DAY_OF_MONTH))
            // One second before now keeps today selectable while earlier days are blocked.
            datePickerDialog.datePicker.minDate = System.currentTimeMillis() - 1000
            datePickerDialog.show()
        }

        // Departure uses its own calendar, so choosing one date never moves the other picker's
        // starting day.
        val departingCalendar = Calendar.getInstance()
        if (user.departingDate != null && user.departingDate.isNotEmpty()){
            departingCalendar.timeInMillis = Date(user.departingDate).time
        }
        edtDepartingDate.onClick {
            Utility.hideKeyboard(edtDepartingDate)
            val dateSetListener = DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
                view.minDate = (System.currentTimeMillis() - 1000)
                departingCalendar.set(Calendar.YEAR, year)
                departingCalendar.set(Calendar.MONTH, monthOfYear)
                departingCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                edtDepartingDate.setText(simpleDateFormat.format(departingCalendar.timeInMillis))
            }
            val datePickerDialog = DatePickerDialog(this@SettingFlightsActivity, dateSetListener, departingCalendar.get(Calendar.YEAR), departingCalendar.get(Calendar.MONTH), departingCalendar.get(Calendar.DAY_OF_MONTH))
            datePickerDialog.datePicker.minDate = System.currentTimeMillis() - 1000
            datePickerDialog.show()
        }


        // Sends the field contents as they are, with no check here that dates or flight numbers
        // are filled in.
        btnDone.onClick {
            arrvingDate = Utility.getValue(edtArrivingDate)
            arrvingAirline = Utility.getValue(edtArrivingAirline)
            arrvingFlightNo = Utility.getValue(edtArrivingFlightNo)
            departingDate = Utility.getValue(edtDepartingDate)
            departingAirline = Utility.getValue(edtDepartingAirline)
            departingFlightNo = Utility.getValue(edtDepartingFlight)
            // The token is read from preferences on each tap, and an empty string is used when
            // none is stored.
            val parser = JSONApi(gPref)
                    .withContext(this@SettingFlightsActivity, gPref)
                    .addHeader(HEADER_AUTHORIZATION, "Bearer " + gPref.getSharedPreferenceString(this@SettingFlightsActivity, PREF_TOKEN, ""))
                    .requestParams(paramsBuilder.getFlightParameter(arrvingFlightNo,departingFlightNo ,arrvingDate,departingDate ,arrvingAirline ,departingAirline))
                    .parser(BaseResponse::class.java)
                    .handleNetworkError(true)
            parser.onSuccess(object : JSONApi.OnSuccess<BaseResponse> {
                override fun onSuccess(data: BaseResponse) {
                    // Any status other than RESPONSE_SUCCESS skips the local update, so the device
                    // keeps the old values.
                    if (data.status_code == RESPONSE_SUCCESS) {
                        user.arrivingFlightNo = arrvingFlightNo
                        user.departingFlightNo = departingFlightNo
                        user.arrivingAirline = arrvingAirline
                        user.departingAirline = departingAirline
                        user.arrivingDate = arrvingDate
                        user.departingDate = departingDate
                        // The local record is written only after the server accepts the change, so
                        // both hold the same values.
                        userDao.update(user)
                        // Because the dialog is not cancelable, the user must press OK, and that
                        // closes the activity.
                        AlertDialog.Builder(this@SettingFlightsActivity).setMessage(getString(R.string.setting_flight_update)).setCancelable(false).setPositiveButton(R.string.ok, DialogInterface.OnClickListener { dialog, _ ->
                            dialog.dismiss()
                            finish()
                        }).show()
                    } else {
                        // Shows the server's error text for non-success responses and keeps the
                        // screen open so the fields can be edited again.
                        messageUtil.showMessageDialog(data.error!!)
                    }
                }
            }).onFailure(object : JSONApi.OnFailure {
                override fun onFail(error: String) {
                    // Every failure is logged, but a toast appears only for a non-empty message,
                    // so an empty error gives no visible feedback.
                    appLogger.log("error" + error)
                    if (error.isNotEmpty()) {
                        messageUtil.showToast(error)
                    }
                }
            }).executePost(API_UPADATE_FLIGHT_URL)
        }
    }
}
