/*
 * Builds and validates the create-account form on the mobile login screen. Each form* method finds
 * one field's layout and edit views, tints the end icon, and attaches a text watcher and a focus
 * listener. Both listeners call validateEditText, which writes an error onto the field's
 * TextInputLayout, and then checkIsButtonsEnabled, which enables the submit button only when every
 * field is non-empty and shows no error. The form* methods and setCountriesList have to run before
 * the user types, because the listeners and the country dialog read the fields they set.
 * getSubscriber turns the entered values into a Subscriber, showError sends server errors to a
 * field or to the shared error text, and clearAllFields empties the form.
 */
package com.tordanor.android.login_ui.presentation.mobile

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.util.DisplayMetrics
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView

import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.tordanor.android.base_core.domain.InternalErrorResult
import com.tordanor.android.base_core.domain.Subscriber
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.ErrorMessageUtils
import com.tordanor.android.base_ui.utils.getColorFromAttr
import com.tordanor.android.base_ui.utils.showKeyBoard
import com.tordanor.android.login_ui.R

import java.util.TimeZone
import java.util.regex.Pattern

/**
 * Every view and listener is held in a nullable field that stays null until its form* method runs;
 * until then the null-safe calls make the other methods skip that field.
 */
class MobileLoginCreateAccountHelper {

    /**
     * These layouts show the error text, and an error of null on one of them is what
     * checkIsFieldValid treats as valid.
     */
    private var firstNameInput: TextInputLayout? = null
    private var lastNameInput: TextInputLayout? = null
    private var phoneInput: TextInputLayout? = null
    private var emailInput: TextInputLayout? = null
    private var citiesInput: TextInputLayout? = null
    private var countriesInput: TextInputLayout? = null
    private var addressInput: TextInputLayout? = null
    private var zipCodeInput: TextInputLayout? = null

    /**
     * Public edit fields that getSubscriber reads and clearAllFields empties.
     */
    var firstNameEdit: TextInputEditText? = null
    var lastNameEdit: TextInputEditText? = null
    var phoneEdit: TextInputEditText? = null
    var emailEdit: TextInputEditText? = null
    var citiesEdit: TextInputEditText? = null
    var countriesEdit: TextInputEditText? = null
    var addressEdit: TextInputEditText? = null
    var zipCodeEdit: TextInputEditText? = null

    /**
     * Set by formSubmitBtnStuff; checkIsButtonsEnabled switches its enabled state.
     */
    var submitBtn: Button? = null

    /**
     * There is no watcher for the country field, because its text can only be set from the country
     * dialog.
     */
    private var firstNameTextChangedListener: TextWatcher? = null
    private var lastNameTextChangedListener: TextWatcher? = null
    private var phoneTextChangedListener: TextWatcher? = null
    private var emailTextChangedListener: TextWatcher? = null
    private var citiesTextChangedListener: TextWatcher? = null
    private var addressTextChangedListener: TextWatcher? = null
    private var zipCodeTextChangedListener: TextWatcher? = null

    private var firstNameOnFocusChangeListener: View.OnFocusChangeListener? = null
    private var lastNameOnFocusChangeListener: View.OnFocusChangeListener? = null
    private var phoneOnFocusChangeListener: View.OnFocusChangeListener? = null
    private var emailOnFocusChangeListener: View.OnFocusChangeListener? = null
    private var citiesOnFocusChangeListener: View.OnFocusChangeListener? = null
    private var addressOnFocusChangeListener: View.OnFocusChangeListener? = null
    private var zipCodeOnFocusChangeListener: View.OnFocusChangeListener? = null

    /**
     * Looked up in formFirstNameStuff, so showError can only show its general messages after that
     * method has run.
     */
    private var errorTextView: AppCompatTextView? = null

    /**
     * When the field loses focus, its text is validated and the button state is checked again.
     * When it gains focus, the error is set to an empty string. With no pattern, validation can
     * only clear the error of a non-empty value.
     */
    private fun createOnFocusListener(input: TextInputLayout?, reg: Pattern? = null, errorString: String? = null)
            : View.OnFocusChangeListener {
        return View.OnFocusChangeListener { v, hasFocus ->
            if (!hasFocus) {
                // The cast assumes this listener is only attached to EditText views.
                val value = (v as EditText).text.toString()
                validateEditText(input, value, reg, errorString)
                checkIsButtonsEnabled()
            } else {
                input?.error = ""
            }
        }
    }

    /**
     * Debounces validation. Each edit removes the pending runnable and posts a new one 500 ms
     * later, so typing "abc" quickly runs validation once. Every watcher has its own handler and
     * runnable, so edits in one field never cancel another field's check.
     */
    private fun createOnTextChangedListener(input: TextInputLayout?, reg: Pattern? = null, invalidString: String? = null)
            : TextWatcher {
        return object : TextWatcher {
            /**
             * The main looper makes the runnable touch the views on the UI thread.
             */
            var handler = Handler(Looper.getMainLooper())
            val DELAY: Long = 500
            var workRunnable: Runnable? = null

            override fun afterTextChanged(s: Editable?) {
                handler.removeCallbacks(workRunnable)
                workRunnable = Runnable {
                    // s.toString() is read when the runnable runs, not when it was posted.
                    validateEditText(input, s.toString(), reg, invalidString)
                    checkIsButtonsEnabled()
                }
                handler.postDelayed(workRunnable!!, DELAY)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        }
    }

    private var REG_EXP_EMAIL = ".+@.+\\..+$"
    /**
     * Allows only digits, +, -, /, parentheses and whitespace, at least one character: "+1 (555)
     * 123-4567" matches, "555x" does not.
     */
    private var REG_EXP_PHONE = "^[-0-9+/()\\s]+$"
    /**
     * Allows letters and digits with at most one space or hyphen and at least one digit, or a lone
     * "-". "SW1A 1AA" and "12345-6789" match; "ABC DEF" has no digit and fails.
     */
    private var REG_EXP_ZIP_CODE = "^(?:(?:[0-9a-zA-Z]*[\\s-]?[0-9a-zA-Z]*[0-9]+[0-9a-zA-Z]*)|(?:[0-9a-zA-Z]*[0-9]+[0-9a-zA-Z]*[\\s-]?[0-9a-zA-Z]*))$|^-$"

    /**
     * Maps an id key to a display name. The dialog lists the sorted values, and getSubscriber maps
     * the chosen name back to its key.
     */
    private var countriesList = HashMap<String, String>()

    /**
     * The patterns are compiled once, at construction. The invalid-* strings start empty and are
     * filled in by the form* methods.
     */
    private var phoneMatcher = Pattern.compile(REG_EXP_PHONE)
    private var invalidPhoneString = ""
    private var emailMatcher = Pattern.compile(REG_EXP_EMAIL)
    private var invalidEmailString = ""
    private var zipCodeMatcher = Pattern.compile(REG_EXP_ZIP_CODE)
    private var invalidZipCodeString = ""

    /**
     * Besides the first-name views, this method also looks up errorTextView, which showError uses.
     */
    fun formFirstNameStuff(context: Context, view: View) {
        firstNameInput = view.findViewById(R.id.mob_login_create_account_first_name_input)
        // A ColorStateList with one empty state set matches every state, so the end icon always
        // uses the body text color.
        firstNameInput?.setEndIconTintList(ColorStateList(arrayOf(intArrayOf()), intArrayOf(context.getColorFromAttr(R.attr.custom_theme_body_text_color))))
        firstNameEdit = view.findViewById(R.id.mob_login_create_account_first_name)
        errorTextView = view.findViewById(R.id.error_text_view)

        // With no pattern, this field only has to be non-empty.
        firstNameTextChangedListener = createOnTextChangedListener(firstNameInput)
        firstNameOnFocusChangeListener = createOnFocusListener(firstNameInput)

        firstNameEdit?.addTextChangedListener(firstNameTextChangedListener)
        firstNameEdit?.onFocusChangeListener = firstNameOnFocusChangeListener
    }

    fun formLastNameStuff(context: Context, view: View) {
        lastNameInput = view.findViewById(R.id.mob_login_create_account_last_name_input)
        lastNameInput?.setEndIconTintList(ColorStateList(arrayOf(intArrayOf()), intArrayOf(context.getColorFromAttr(R.attr.custom_theme_body_text_color))))
        lastNameEdit = view.findViewById(R.id.mob_login_create_account_last_name)

        lastNameTextChangedListener = createOnTextChangedListener(lastNameInput)
        lastNameOnFocusChangeListener = createOnFocusListener(lastNameInput)

        lastNameEdit?.addTextChangedListener(lastNameTextChangedListener)
        lastNameEdit?.onFocusChangeListener = lastNameOnFocusChangeListener
    }

    fun formPhoneStuff(context: Context, view: View) {
        phoneInput = view.findViewById(R.id.mob_login_create_account_phone_input)
        phoneInput?.setEndIconTintList(ColorStateList(arrayOf(intArrayOf()), intArrayOf(context.getColorFromAttr(R.attr.custom_theme_body_text_color))))
        phoneEdit = view.findViewById(R.id.mob_login_create_account_phone)
        // This string has to be loaded before the listeners are built, because they capture its
        // value when they are created.
        invalidPhoneString = context.getString(R.string.login_create_account_phone_number_invalid)

        phoneTextChangedListener = createOnTextChangedListener(phoneInput, phoneMatcher, invalidPhoneString)
        phoneOnFocusChangeListener = createOnFocusListener(phoneInput, phoneMatcher, invalidPhoneString)

        phoneEdit?.addTextChangedListener(phoneTextChangedListener)
        phoneEdit?.onFocusChangeListener = phoneOnFocusChangeListener
    }

    fun formEmailStuff(context: Context, view: View) {
        emailInput = view.findViewById(R.id.mob_login_create_account_email_input)
        emailInput?.setEndIconTintList(ColorStateList(arrayOf(intArrayOf()), intArrayOf(context.getColorFromAttr(R.attr.custom_theme_body_text_color))))
        emailEdit = view.findViewById(R.id.mob_login_create_account_email)
        invalidEmailString = context.getString(R.string.login_create_account_email_invalid)

        emailTextChangedListener = createOnTextChangedListener(emailInput, emailMatcher, invalidEmailString)
        emailOnFocusChangeListener = createOnFocusListener(emailInput, emailMatcher, invalidEmailString)

        emailEdit?.addTextChangedListener(emailTextChangedListener)
        emailEdit?.onFocusChangeListener = emailOnFocusChangeListener
    }

    fun formCitiesStuff(context: Context, view: View) {
        citiesInput = view.findViewById(R.id.mob_login_create_account_city_input)
        citiesInput?.setEndIconTintList(ColorStateList(arrayOf(intArrayOf()), intArrayOf(context.getColorFromAttr(R.attr.custom_theme_body_text_color))))
        citiesEdit = view.findViewById(R.id.mob_login_create_account_city)

        citiesTextChangedListener = createOnTextChangedListener(citiesInput)
        // Unlike createOnFocusListener, gaining focus here shows the keyboard and leaves any error
        // in place. onSelectCountryAction moves focus to this field after a country is picked.
        citiesOnFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (!hasFocus) {
                val value = (v as EditText).text.toString()
                validateEditText(inputLayout = citiesInput, value = value)
                checkIsButtonsEnabled()
            } else {
                v.showKeyBoard()
            }
        }

        citiesEdit?.addTextChangedListener(citiesTextChangedListener)
        citiesEdit?.onFocusChangeListener = citiesOnFocusChangeListener
    }

    fun formCountriesStuff(context: Context, view: View) {
        countriesInput = view.findViewById(R.id.mob_login_create_account_country_input)
        countriesInput?.setEndIconTintList(ColorStateList(arrayOf(intArrayOf()), intArrayOf(context.getColorFromAttr(R.attr.custom_theme_body_text_color))))

        val clickOverlay = view.findViewById<View>(R.id.mob_login_create_account_country_click_overlay)
        countriesEdit = view.findViewById(R.id.mob_login_create_account_country)
        // With no key listener the field can't be typed into, so its value only comes from the
        // dialog.
        countriesEdit?.keyListener = null
        val countriesDialog = MobileLoginCountryDialog(context)
        val displayMetrics = DisplayMetrics()
        (context as Activity).windowManager.defaultDisplay.getMetrics(displayMetrics)
        // The dialog takes 75% of the screen; on a 1080x2340 display that is 810x1755 pixels.
        val dialogWindowWidth = (displayMetrics.widthPixels * 0.75f).toInt()
        val dialogWindowHeight = (displayMetrics.heightPixels * 0.75f).toInt()
        // Copies the tapped row's text into the field, closes the dialog and moves focus to the
        // city field. This also runs the country field's lose-focus branch, which validates the
        // chosen name.
        val onSelectCountryAction = View.OnClickListener { view ->
            countriesEdit?.setText((view as TextView).text)
            countriesDialog.dismiss()
            citiesEdit?.requestFocus()
        }
        countriesEdit?.onFocusChangeListener = View.OnFocusChangeListener { view, hasFocus ->
            if (hasFocus) {
                // The values are sorted on every call, so the map's order doesn't matter. The list
                // stays empty until setCountriesList has run.
                countriesDialog.showList(countriesList.values.toList().sorted(), onSelectCountryAction, dialogWindowWidth, dialogWindowHeight)
            } else {
                val value = (view as EditText).text.toString()
                validateEditText(inputLayout = countriesInput, value = value)
                checkIsButtonsEnabled()
            }
        }
        // Focus listeners only fire when focus changes, so this overlay lets a tap reopen the
        // dialog even when the field already has focus.
        clickOverlay.setOnClickListener {
            countriesDialog.showList(countriesList.values.toList().sorted(), onSelectCountryAction, dialogWindowWidth, dialogWindowHeight)
        }
    }

    fun formAddressStuff(context: Context, view: View) {
        addressInput = view.findViewById(R.id.mob_login_create_account_address_input)
        addressInput?.setEndIconTintList(ColorStateList(arrayOf(intArrayOf()), intArrayOf(context.getColorFromAttr(R.attr.custom_theme_body_text_color))))
        addressEdit = view.findViewById(R.id.mob_login_create_account_address)

        addressTextChangedListener = createOnTextChangedListener(addressInput)
        addressOnFocusChangeListener = createOnFocusListener(addressInput)

        addressEdit?.addTextChangedListener(addressTextChangedListener)
        addressEdit?.onFocusChangeListener = addressOnFocusChangeListener
    }

    fun formZipCodeStuff(context: Context, view: View) {
        zipCodeInput = view.findViewById(R.id.mob_login_create_account_zipcode_input)
        zipCodeInput?.setEndIconTintList(ColorStateList(arrayOf(intArrayOf()), intArrayOf(context.getColorFromAttr(R.attr.custom_theme_body_text_color))))
        zipCodeEdit = view.findViewById(R.id.mob_login_create_account_zipcode)
        invalidZipCodeString = context.getString(R.string.login_create_account_zipcode_invalid)

        zipCodeTextChangedListener = createOnTextChangedListener(zipCodeInput, zipCodeMatcher, invalidZipCodeString)
        zipCodeOnFocusChangeListener = createOnFocusListener(zipCodeInput, zipCodeMatcher, invalidZipCodeString)

        zipCodeEdit?.addTextChangedListener(zipCodeTextChangedListener)
        zipCodeEdit?.onFocusChangeListener = zipCodeOnFocusChangeListener
    }

    /**
     * A field is valid only if both of its views exist, its layout has no error and its text is
     * non-empty; whitespace alone counts as non-empty.
     */
    private fun checkIsFieldValid(editInput: TextInputEditText?, textInputLayout: TextInputLayout?): Boolean {
        return editInput != null && textInputLayout != null && textInputLayout.error == null
                && editInput.text.toString().isNotEmpty()
    }

    /**
     * Checks the fields in a fixed order, with country before city, and stops at the first invalid
     * one. It logs that field, disables the button and returns false. If all fields pass, it
     * enables the button and returns true.
     */
    fun checkIsButtonsEnabled(): Boolean {
        if (!checkIsFieldValid(firstNameEdit, firstNameInput)) {
            SPlog.d("checkIsButtonsEnabled", " disabled FirstName ")
            disableSubmitBtn()
            return false
        }
        if (!checkIsFieldValid(lastNameEdit, lastNameInput)) {
            SPlog.d("checkIsButtonsEnabled", " disabled LastName ")
            disableSubmitBtn()
            return false
        }
        if (!checkIsFieldValid(phoneEdit, phoneInput)) {
            SPlog.d("checkIsButtonsEnabled", " disabled Phone ")
            disableSubmitBtn()
            return false
        }
        if (!checkIsFieldValid(emailEdit, emailInput)) {
            SPlog.d("checkIsButtonsEnabled", " disabled Email ")
            disableSubmitBtn()
            return false
        }
        if (!checkIsFieldValid(countriesEdit, countriesInput)) {
            SPlog.d("checkIsButtonsEnabled", " disabled Country ")
            disableSubmitBtn()
            return false
        }
        if (!checkIsFieldValid(citiesEdit, citiesInput)) {
            SPlog.d("checkIsButtonsEnabled", " disabled City ")
            disableSubmitBtn()
            return false
        }
        if (!checkIsFieldValid(addressEdit, addressInput)) {
            SPlog.d("checkIsButtonsEnabled", " disabled Address ")
            disableSubmitBtn()
            return false
        }
        if (!checkIsFieldValid(zipCodeEdit, zipCodeInput)) {
            SPlog.d("checkIsButtonsEnabled", " disabled ZipCode ")
            disableSubmitBtn()
            return false
        }
        SPlog.d("checkIsButtonsEnabled", " disabled Enabled ")
        enableSubmitBtn()
        return true
    }

    /**
     * invalidate asks for a redraw so the new enabled state shows at once.
     */
    private fun disableSubmitBtn() {
        submitBtn?.isEnabled = false
        submitBtn?.invalidate()
    }

    private fun enableSubmitBtn() {
        submitBtn?.isEnabled = true
        submitBtn?.invalidate()
    }

    /**
     * Must run before checkIsButtonsEnabled can change the button's state.
     */
    fun formSubmitBtnStuff(view: View) {
        submitBtn = view.findViewById(R.id.mob_login_create_account_submit_btn)
        submitBtn?.setOnClickListener {

        }
    }

    /**
     * An empty value leaves the current error as it is. A non-empty value clears the error, and if
     * a pattern and a message are both given, a mismatch sets the message. For the phone field,
     * "12a" gets the invalid-phone error and "" changes nothing.
     */
    fun validateEditText(inputLayout: TextInputLayout?,
                         value: String,
                         pattern: Pattern? = null,
                         errorMessage: String? = null) {

        if (value.isNotEmpty()) {
            inputLayout?.error = null
            // If no message is given, a mismatch can't set an error, so the field only needs to be
            // non-empty.
            if (pattern != null && errorMessage != null) {
                if (pattern.matcher(value).matches()) {
                    inputLayout?.error = null
                } else {
                    inputLayout?.error = errorMessage
                }
            }
        }
    }

    /**
     * Stores the given map itself, so later changes to it show up in the dialog and in
     * getSubscriber.
     */
    fun setCountriesList(countries: HashMap<String, String>) {
        countriesList = countries
    }

    /**
     * Finds the country id by scanning the map for the entry whose value equals the field text. If
     * no entry matches, the id is empty. If several entries match, the one iterated last wins.
     */
    fun getSubscriber(): Subscriber {
        val countryId = countriesEdit?.text.toString().let { editValue ->
            var id = ""
            countriesList.forEach {
                if (it.value == editValue) {
                    id = it.key
                }
            }
            id
        }
        // The values are passed in positional order, with the city text passed twice. A null edit
        // view gives the string "null" through Kotlin's nullable toString. The last value is the
        // device's default time zone id.
        return Subscriber(
            firstNameEdit?.text.toString(),
            lastNameEdit?.text.toString(),
            emailEdit?.text.toString(),
            phoneEdit?.text.toString(),
            addressEdit?.text.toString(),
            citiesEdit?.text.toString(),
            zipCodeEdit?.text.toString(),
            countryId,
            citiesEdit?.text.toString(),
            TimeZone.getDefault().id
        )
    }

    /**
     * Clears the shared error text first. General errors show a common message with a code from
     * ErrorMessageUtils. Field errors put the server message on that field's layout. Other cases
     * only leave the text cleared.
     */
    fun showError(internalError: InternalErrorResult, message: String) {
        errorTextView?.text = ""
        when (internalError) {
            InternalErrorResult.REQUEST_BODY_MALFORMED,
            InternalErrorResult.INTERNAL_SERVER_ERROR,
            InternalErrorResult.SUBSCRIPTION_IS_NOT_ACTIVE,
            InternalErrorResult.SUBSCRIBER_TIME_ZONE_IS_NOT_VALID,
            InternalErrorResult.SUBSCRIBER_STATE_IS_NOT_VALID,
            InternalErrorResult.UNSUPPORTED_PLATFORM,
            InternalErrorResult.UNKNOWN_PROVIDER_HOSTNAME -> {
                val commonString = errorTextView?.context?.getString(
                    R.string.login_create_account_common_error, ErrorMessageUtils.getDefaultErrorCode(internalError)
                )
                errorTextView?.text = commonString
            }
            // A server error on a field makes checkIsFieldValid fail for it until a non-empty edit
            // or loss of focus clears the error through validateEditText.
            InternalErrorResult.SUBSCRIBER_FIRST_NAME_IS_NOT_VALID -> {
                firstNameInput?.error = message
            }
            InternalErrorResult.SUBSCRIBER_LAST_NAME_IS_NOT_VALID -> {
                lastNameInput?.error = message
            }
            InternalErrorResult.SUBSCRIBER_PHONE_NUMBER_IS_NOT_VALID -> {
                phoneInput?.error = message
            }
            // Both email errors are shown on the same field.
            InternalErrorResult.SUBSCRIBER_EMAIL_IS_NOT_VALID,
            InternalErrorResult.SUBSCRIBER_EMAIL_IS_NOT_UNIQUE -> {
                emailInput?.error = message
            }
            InternalErrorResult.SUBSCRIBER_ADDRESS_IS_NOT_VALID -> {
                addressInput?.error = message
            }
            InternalErrorResult.SUBSCRIBER_CITY_IS_NOT_VALID -> {
                citiesInput?.error = message
            }
            InternalErrorResult.SUBSCRIBER_ZIP_CODE_IS_NOT_VALID -> {
                zipCodeInput?.error = message
            }
            InternalErrorResult.SUBSCRIBER_COUNTRY_IS_NOT_VALID -> {
                countriesInput?.error = message
            }
            // Network failures show a fixed string instead of the server message.
            InternalErrorResult.NETWORK_EXCEPTION -> {
                val networkError = errorTextView?.context?.getString(R.string.login_create_account_network_error)
                errorTextView?.text = networkError
            }
            else -> {

            }
        }
    }

    /**
     * Clearing the text fires each field's watcher, so 500 ms later validation runs with an empty
     * value, leaves errors as they are, and disables the button. The country field has no watcher
     * and is only checked on the next call.
     */
    fun clearAllFields() {
        firstNameEdit?.text?.clear()
        lastNameEdit?.text?.clear()
        phoneEdit?.text?.clear()
        emailEdit?.text?.clear()
        countriesEdit?.text?.clear()
        citiesEdit?.text?.clear()
        addressEdit?.text?.clear()
        zipCodeEdit?.text?.clear()
    }
}
