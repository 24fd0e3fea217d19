/*
 * Drives the account flows end to end under Robolectric against the server from AppTest: splash
 * routing, login checks, sign-up, forgot password, LinkedIn registration and sign-in, registration
 * fields, the terms link, code confirmation and the needs and leads onboarding screens. Helpers
 * follow each next started activity, type codes into six fields and lay out list rows so their
 * check boxes can be read. Replies arrive asynchronously and are awaited with waitFor, while
 * sendsNothing shows that a click was refused locally by counting shown dialogs.
 */
package com.event.app

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.support.design.widget.TabLayout
import android.support.design.widget.TextInputLayout
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.event.app.activity.ConfirmCodeActivity
import com.event.app.activity.HomeActivity
import com.event.app.activity.LinkedInLoginActivity
import com.event.app.activity.LoginActivity
import com.event.app.activity.OnBoardingLeadsActivity
import com.event.app.activity.OnBoardingNeedsActivity
import com.event.app.activity.RegisterActivity
import com.event.app.activity.SplashActivity
import com.event.app.activity.TermsAndConditionActivity
import com.event.app.database.dao.UserDao
import com.event.app.models.User
import com.event.app.utility.PREF_FILE
import com.event.app.utility.PREF_ID
import com.event.app.utility.PREF_ISLOGIN
import com.event.app.utility.REQUEST_LINKEDIN_LOGIN
import kotlinx.android.synthetic.main.activity_login.*
import kotlinx.android.synthetic.main.activity_register.*
import kotlinx.android.synthetic.main.menu_left_drawer.*
import kotlinx.android.synthetic.main.menu_left_drawer.view.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

class AccountJobsTest : AppTest() {

    @Test
    fun splashOpensHomeWithStoredLogin() {
        // The stored login must be readable by id 103 before the splash checks PREF_ISLOGIN.
        login("carol@example.com")
        assertEquals("carol@example.com", UserDao().getUserById(103).email)
        val splash = start(SplashActivity::class.java)
        // The splash finishes inside onCreate, so isFinishing is already true right after start.
        assertTrue(splash.isFinishing)
        assertEquals(HomeActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
    }

    @Test
    fun loginScreenChecksFieldsAndShowsServerErrors() {
        val login = start(LoginActivity::class.java)
        val empty = login.getString(R.string.please_enter_value)
        // With both fields empty, each of the three actions sets the email error and sends
        // nothing; forgot password checks the email only.
        for (button in listOf(login.btnLogin, login.btnSignUp, login.txtForgotPassword)) {
            sendsNothing { button.performClick() }
            assertEquals(empty, login.tlEmail.error?.toString())
        }
        login.edtEmail.setText("alice@example.com")
        sendsNothing { login.btnLogin.performClick() }
        // The earlier email error is gone because checkEmpty clears both layouts before checking.
        assertNull(login.tlEmail.error)
        assertEquals(empty, login.tlPassword.error?.toString())
        login.edtPassword.setText("password1")
        // "password1" passes the emptiness check but fails the pattern, so sign-up stops locally;
        // login has no pattern check, so the next click reaches the server.
        sendsNothing { login.btnSignUp.performClick() }
        assertEquals(login.getString(R.string.please_enter_valid_password), login.tlPassword.error?.toString())
        login.btnLogin.performClick()
        waitDialog("Invalid email or password")
        assertFalse(login.isFinishing)
        // "Password1" passes the pattern, so sign-up is sent and the server refuses the taken
        // email.
        login.edtPassword.setText("Password1")
        login.btnSignUp.performClick()
        waitDialog("This email is already registered")
        login.edtEmail.setText("nobody@example.com")
        login.txtForgotPassword.performClick()
        waitDialog("No account found for this email")
        // None of the refused calls started an activity.
        assertNull(shadowOf(login).nextStartedActivity)
    }

    @Test
    fun signUpOpensRegisterWithEmailAndPassword() {
        val login = start(LoginActivity::class.java)
        login.edtEmail.setText("acct-signup@example.com")
        login.edtPassword.setText("Secret99")
        login.btnSignUp.performClick()
        // The verify-email reply arrives asynchronously, so the test waits for RegisterActivity to
        // be started.
        waitFor("register") { shadowOf(login).peekNextStartedActivity() != null }
        val user = next(login).intent.getSerializableExtra("user") as User
        assertEquals("acct-signup@example.com" to "Secret99", user.email to user.password)
    }

    @Test
    fun forgotPasswordShowsServerMessage() {
        val login = start(LoginActivity::class.java)
        login.edtEmail.setText("bob@example.com")
        login.txtForgotPassword.performClick()
        waitDialog("Password reset instructions have been sent to bob@example.com")
    }

    @Test
    fun linkedInNewUserRegistersThenSignsIn() {
        // With no profile property set, the LinkedIn screen shows an error dialog; confirming it
        // must finish the screen with RESULT_CANCELED.
        val failed = start(LinkedInLoginActivity::class.java)
        val error = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(error.isShowing)
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idling runs the work the button click posted before the result is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(Activity.RESULT_CANCELED, true), listOf(shadowOf(failed).resultCode, failed.isFinishing))
        val profile = File.createTempFile("linkedin", ".json")
        profile.writeText("""{"firstName":"Lina","lastName":"Kade","id":"li-acct","emailAddress":"acct-li@example.com"}""")
        // The property points LinkedInLoginActivity at this profile file; it is cleared in finally
        // so other tests see none.
        System.setProperty("linkedin.profile", profile.path)
        try {
            // The first LinkedIn login for a new email is refused, so LoginActivity opens
            // registration with the LinkedIn user and its names filled in.
            val reg = start(RegisterActivity::class.java, linkedIn(start(LoginActivity::class.java)))
            assertEquals("Lina Kade", "${reg.edtFirstName.text} ${reg.edtLastName.text}")
            val cc = details(reg, "4155550105")
            assertTrue(cc.intent.getBooleanExtra("isLinkedIn", false))
            // After the code is confirmed, a new user lands on needs onboarding.
            assertEquals(OnBoardingNeedsActivity::class.java, confirm(cc).javaClass)
            val login = start(LoginActivity::class.java)
            // Now that the user is registered, the same LinkedIn login succeeds, opens Home and
            // finishes the login screen.
            assertEquals(HomeActivity::class.java.name, linkedIn(login).component!!.className)
            assertTrue(login.isFinishing)
        } finally {
            System.clearProperty("linkedin.profile")
            profile.delete()
        }
    }

    @Test
    fun registerDetailsOpenConfirmCode() {
        val reg = register(User().apply { email = "acct-reg@example.com"; password = "Password1" })
        reg.edtFirstName.setText("Rhea")
        reg.edtLastName.setText("Gist")
        // The formatted number must be stored as digits only, "4155550106", with dialling code
        // "44".
        val cc = details(reg, "(415) 555-0106", "44")
        val user = cc.intent.getSerializableExtra("user") as User
        assertEquals(listOf("acct-reg@example.com", "Password1", "Rhea", "Gist", "4155550106", "44"),
                listOf(user.email, user.password, user.fname, user.lname, user.phoneNumber, user.diallingCode))
        // The default is true, so the test passes only if the extra is explicitly false.
        assertFalse(cc.intent.getBooleanExtra("isLinkedIn", true))
    }

    @Test
    fun registerChecksFieldsAndTakenNumber() {
        val reg = register(User().apply { email = "acct-taken@example.com"; password = "Password1" })
        val go = reg.findViewById<Button>(R.id.btnContinue)
        // Continue stays disabled until the terms box is checked.
        assertFalse(go.isEnabled)
        reg.chkIAgree.isChecked = true
        assertTrue(go.isEnabled)
        // Each refused click must send nothing and set the named error. Fields are checked in
        // order, and each click clears earlier errors, as the null tlFirstName error shows.
        fun refused(layout: TextInputLayout, error: Int) {
            sendsNothing { go.performClick() }
            assertEquals(reg.getString(error), layout.error?.toString())
        }
        refused(reg.tlFirstName, R.string.please_enter_firstname)
        reg.edtFirstName.setText("Tess")
        refused(reg.tlLastName, R.string.please_enter_lastname)
        assertNull(reg.tlFirstName.error)
        reg.edtLastName.setText("Taken")
        refused(reg.tlCountryDiallingCode, R.string.please_enter_value)
        reg.edtCountryDiallingCode.setText("1")
        refused(reg.tlMobile, R.string.please_enter_mobile)
        reg.edtMobile.setText("555 123 000")
        // A nine-digit mobile is refused with max_mobail_number, while the ten-digit one reaches
        // the server.
        refused(reg.tlMobile, R.string.max_mobail_number)
        reg.edtMobile.setText("5551230002")
        go.performClick()
        waitDialog("This mobile number is already registered")
        assertNull(shadowOf(reg).nextStartedActivity)
    }

    @Test
    fun termsLinkOpensTerms() {
        val reg = register(User())
        val text = reg.chkIAgree.text as Spanned
        // single asserts that the text has exactly one clickable span.
        val span = text.getSpans(0, text.length, ClickableSpan::class.java).single()
        assertEquals("terms and conditions", text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString())
        span.onClick(reg.chkIAgree)
        val terms = next(reg) as TermsAndConditionActivity
        assertEquals(reg.getString(R.string.terms_and_conditions), terms.findViewById<TextView>(R.id.txtTitle).text.toString())
    }

    @Test
    fun confirmCodeAsksResendsVerifiesAndRegisters() {
        val mobile = "4155550108"
        val user = User().apply { email = "acct-code@example.com"; password = "Password1"; fname = "Cody"; lname = "Eight"; phoneNumber = mobile; diallingCode = "1" }
        val cc = start(ConfirmCodeActivity::class.java, Intent().putExtra("user", user).putExtra("isLinkedIn", false))
        // The confirm screen requests a code when it starts; sentCode gives the latest code sent
        // to the number.
        waitFor("code") { server.sentCode(mobile) != null }
        val first = server.sentCode(mobile)
        val resend = cc.findViewById<TextView>(R.id.txtResend)
        (resend.text as Spanned).let { it.getSpans(0, it.length, ClickableSpan::class.java).single().onClick(resend) }
        // Resending must produce a code that differs from the first.
        waitFor("new code") { server.sentCode(mobile) != first }
        val code = server.sentCode(mobile)!!
        val go = cc.findViewById<Button>(R.id.btnContinue)
        type(cc, code.take(1))
        // One typed digit moves focus on to the second field.
        assertTrue(cc.findViewById<EditText>(R.id.edt2).isFocused)
        type(cc, code.take(5))
        // Five digits leave Continue disabled, and six enable it.
        assertFalse(go.isEnabled)
        // Picks a six-digit code that differs from the real one so that verification fails.
        type(cc, if (code == "123456") "654321" else "123456")
        assertTrue(go.isEnabled)
        go.performClick()
        waitDialog("Invalid verification code")
        assertFalse(cc.isFinishing)
        val next = confirm(cc)
        assertEquals(OnBoardingNeedsActivity::class.java, next.javaClass)
        // CLEAR_TASK keeps Back from returning to the registration screens.
        assertTrue(next.intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        val prefs = cc.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE)
        assertTrue(prefs.getBoolean(PREF_ISLOGIN, false))
        // Registration stored the login flag and saved the user row under the stored id.
        assertEquals("acct-code@example.com", UserDao().getUserById(prefs.getInt(PREF_ID, 0)).email)
    }

    @Test
    fun needsShowTabsFilterSearchAndSave() {
        val needs = newUser("needs", "4155550109")
        val tabs = needs.findViewById<TabLayout>(R.id.tabLayout)
        waitFor("needs list") { loaded(needs) }
        assertEquals(listOf("All", "Industry", "Function", "Topic"), (0..3).map { tabs.getTabAt(it)!!.text.toString() })
        tabs.getTabAt(2)!!.select()
        // Tab 2 is "Function" and lists its four needs in this order.
        assertEquals(listOf("Sales", "Marketing", "Engineering", "Operations"), names(needs))
        tabs.getTabAt(0)!!.select()
        assertEquals(12, names(needs).size)
        val search = needs.findViewById<EditText>(R.id.edtSearch)
        search.setText("ING")
        // "ING" matches in any case and any position, as "Hiring" and "Machine Learning" show.
        assertEquals(setOf("Marketing", "Engineering", "Fundraising", "Hiring", "Machine Learning"), names(needs).toSet())
        search.setText("")
        check(needs, "Sales")
        check(needs, "Cloud")
        assertEquals("2 Selected Looking For", needs.findViewById<TextView>(R.id.txtSelectedLead).text.toString())
        needs.findViewById<Button>(R.id.btnContinue).performClick()
        waitFor("leads") { shadowOf(needs).peekNextStartedActivity() != null }
        assertEquals(OnBoardingLeadsActivity::class.java, next(needs).javaClass)
    }

    @Test
    fun leadsShowNeedsBlockedAndSaveToHome() {
        val needs = newUser("leads", "4155550110")
        waitFor("needs list") { loaded(needs) }
        check(needs, "Sales")
        needs.findViewById<Button>(R.id.btnContinue).performClick()
        waitFor("leads") { shadowOf(needs).peekNextStartedActivity() != null }
        val leads = next(needs)
        // Needs chosen earlier appear disabled in the leads list, which loads asynchronously.
        waitFor("needs blocked") { rows(leads).any { it.text.toString() == "Sales" && !it.isEnabled } }
        leads.findViewById<EditText>(R.id.edtSearch).setText("fin")
        assertEquals(listOf("Finance"), names(leads))
        check(leads, "Finance")
        assertEquals("1 Selected Knows About", leads.findViewById<TextView>(R.id.txtSelectedLead).text.toString())
        leads.findViewById<Button>(R.id.btnContinue).performClick()
        waitFor("home") { leads.isFinishing }
        val home = next(leads) as HomeActivity
        val id = home.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE).getInt(PREF_ID, 0)
        assertEquals("acct-leads@example.com", UserDao().getUserById(id).email)
        // The drawer header shows the first and last name, which load asynchronously.
        waitFor("drawer header") { home.layProfile.txtName.text.toString() == "Acct leads" }
    }

    private fun register(user: User) = start(RegisterActivity::class.java, Intent().putExtra("user", user))

    /** Fills dialling code and mobile, agrees to the terms, continues and returns the ConfirmCodeActivity opened. */
    private fun details(reg: RegisterActivity, mobile: String, dial: String = "1"): ConfirmCodeActivity {
        // The default dialling code "1" is used unless a test passes another.
        reg.edtCountryDiallingCode.setText(dial)
        reg.edtMobile.setText(mobile)
        reg.chkIAgree.isChecked = true
        reg.findViewById<Button>(R.id.btnContinue).performClick()
        waitFor("confirm code") { shadowOf(reg).peekNextStartedActivity() != null }
        return next(reg) as ConfirmCodeActivity
    }

    /** Signs in through LinkedInLoginActivity and returns the intent LoginActivity then starts. */
    private fun linkedIn(login: LoginActivity): Intent {
        login.btnLinkedIn.performClick()
        // The request code is read from the for-result record and the intent from the
        // started-activity record.
        val request = shadowOf(login).nextStartedActivityForResult
        assertEquals(REQUEST_LINKEDIN_LOGIN, request.requestCode)
        val li = start(LinkedInLoginActivity::class.java, shadowOf(login).nextStartedActivity)
        // Hands the LinkedIn screen's result to LoginActivity's onActivityResult as if it had
        // returned.
        shadowOf(login).receiveResult(request.intent, shadowOf(li).resultCode, shadowOf(li).resultIntent)
        waitFor("LinkedIn login") { shadowOf(login).peekNextStartedActivity() != null }
        return shadowOf(login).nextStartedActivity
    }

    /**
     * Builds a full user and confirms its code, returning the needs screen that registration
     * opens.
     */
    private fun newUser(tag: String, mobile: String): Activity = confirm(start(ConfirmCodeActivity::class.java, Intent().putExtra("user",
            User().apply { email = "acct-$tag@example.com"; password = "Password1"; fname = "Acct"; lname = tag; phoneNumber = mobile; diallingCode = "1" })))

    /** Types the code sent for the screen's number, continues and returns the activity registration opens. */
    private fun confirm(cc: ConfirmCodeActivity): Activity {
        waitFor("code") { server.sentCode(cc.user.phoneNumber) != null }
        type(cc, server.sentCode(cc.user.phoneNumber)!!)
        cc.findViewById<Button>(R.id.btnContinue).performClick()
        waitFor("registered") { cc.isFinishing }
        return next(cc)
    }

    /**
     * Positions past the end of the code get an empty string, so take(1) fills edt1 and clears
     * edt2 through edt6.
     */
    private fun type(cc: Activity, code: String) =
            listOf(R.id.edt1, R.id.edt2, R.id.edt3, R.id.edt4, R.id.edt5, R.id.edt6).forEachIndexed { i, id ->
                cc.findViewById<EditText>(id).setText(code.getOrNull(i)?.toString() ?: "")
            }

    /** The check boxes of the list's rows, laid out in full. */
    private fun rows(a: Activity): List<CheckBox> {
        val rv = a.findViewById<RecyclerView>(R.id.rvLead)
        // Measuring at 1080 by 20000 pixels lays out the whole list, so every row exists as a
        // child and not only the visible ones.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 20000)
        return (0 until rv.childCount).map { rv.getChildAt(it).findViewById<CheckBox>(R.id.chkLead) }
    }

    /** True once the screen's search list holds every lead and need (an empty search shows them all). */
    private fun loaded(a: Activity): Boolean {
        // Clearing the search shows the full list, so the count reflects loading and not an
        // earlier filter.
        a.findViewById<EditText>(R.id.edtSearch).setText("")
        return names(a).size == 12
    }

    private fun names(a: Activity) = rows(a).map { it.text.toString() }

    /**
     * single fails when the name is missing or appears twice.
     */
    private fun check(a: Activity, name: String) = rows(a).single { it.text.toString() == name }.performClick()

    private fun sendsNothing(action: () -> Unit) {
        // Sending a request would show a progress dialog and raise this count; idling first runs
        // any queued work.
        val shown = ShadowDialog.getShownDialogs().size
        action()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("a request was sent", shown, ShadowDialog.getShownDialogs().size)
    }

    /**
     * Matches the latest MaterialDialog's content text exactly.
     */
    private fun waitDialog(text: String) =
            waitFor("dialog '$text'") { (ShadowDialog.getLatestDialog() as? MaterialDialog)?.contentView?.text?.toString() == text }
}
