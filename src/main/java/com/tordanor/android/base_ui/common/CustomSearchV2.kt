/*
 * A search bar widget that switches between three states: COLLAPSED shows only the search icon,
 * EXPANDED shows the edit field with an arrow icon that closes it, and STABLE keeps the bar in
 * place while the icon opens or closes the field. Clicks on the status icon go through
 * statusIconClickListener, which picks the action by searchViewViewState. Text changes and editor
 * actions set the close icon's visibility by editing mainView's ConstraintSet. Search, clear,
 * expand and collapse are reported to the single listener set with setEventListener.
 */
package com.tordanor.android.base_ui.common

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.tordanor.android.base_ui.R

class CustomSearchV2 : ConstraintLayout {

    /**
     * Assigning this field does not refresh any views; the public methods set it and then call
     * updateViewVisibility or its parts themselves.
     */
    var searchViewViewState: SearchViewState = SearchViewState.COLLAPSED
    private var mainView: ConstraintLayout? = null
    internal var statusIcon: AppCompatImageView? = null
    internal var editField: AppCompatEditText? = null
    /**
     * Every constructor assigns this before updateViewVisibility runs, because
     * updateCloseIconVisibility reads its id.
     */
    internal var closeIcon: AppCompatImageView
    /**
     * Its click listener forwards to closeIcon.performClick, so both views clear the text. Its
     * visibility always changes together with closeIcon's.
     */
    private var closeIconClickArea: View
    private var searchIconDrawable: Drawable? = null
    /**
     * Shown while the field is open: in EXPANDED, or in STABLE when isExpandedForStableState is
     * true. searchIconDrawable is shown otherwise.
     */
    private var collapsedIconDrawable: Drawable? = null
    private var closeIconDrawable: Drawable? = null
    private var searchViewEventListener: CustoMSearchViewEventListener? = null

    /**
     * Whether the edit field is expanded while in [SearchViewState.STABLE];
     * irrelevant in the other states.
     */
    internal var isExpandedForStableState = false
    /**
     * COLLAPSED and EXPANDED change state first and then notify the listener. STABLE never changes
     * searchViewViewState here and only opens or closes the field.
     */
    private val statusIconClickListener = View.OnClickListener {
        when (searchViewViewState) {
            CustomSearchV2.SearchViewState.COLLAPSED -> {
                expandSearchView()
                searchViewEventListener?.expandEvent()
            }
            CustomSearchV2.SearchViewState.EXPANDED -> {
                collapseSearchView()
                searchViewEventListener?.collapseEvent()
            }
            CustomSearchV2.SearchViewState.STABLE -> onStableStateStatusClick()
        }
    }

    /**
     * Clearing the text fires onTextChanged with an empty sequence, so the close icon becomes
     * INVISIBLE before clearEvent is sent.
     */
    private val closeClickListener = View.OnClickListener {
        editField?.text?.clear()
        searchViewEventListener?.clearEvent()
    }

    /**
     * For the search action, STABLE drops focus first, so the focus listener also hides the
     * keyboard. The current text is reported and true consumes the action. Any other action only
     * refreshes the close icon and returns false, so default handling goes on.
     */
    private val textEditor = TextView.OnEditorActionListener { view, actionId, _ ->
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            if (searchViewViewState == SearchViewState.STABLE) {
                editField?.clearFocus()
            }
            searchViewEventListener?.serchEvent(getText())
            val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 0)
            true
        } else {
            updateCloseIconVisibility(editField?.text.isNullOrEmpty())
            false
        }
    }

    /**
     * Runs on every edit, for example typing "a" makes the close icon VISIBLE and deleting it
     * makes the icon INVISIBLE again.
     */
    private val onEditChangedListener = object : TextWatcher {
        override fun afterTextChanged(editable: Editable) {}
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            updateCloseIconVisibility(s.isEmpty())
        }
    }

    /**
     * Losing focus always hides the keyboard. Gaining focus in STABLE marks the field as open and
     * switches the icon to the arrow before the keyboard is requested.
     */
    private val editOnFocusChangeListener = View.OnFocusChangeListener { view, hasFocus ->
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if (!hasFocus) imm.hideSoftInputFromWindow(view.windowToken, 0)
        else {
            if (searchViewViewState == SearchViewState.STABLE) {
                isExpandedForStableState = true
                setUpStatusIconInStableState()
            }
            imm.showSoftInput(editField, 0)
        }
    }

    /**
     * All three constructors do the same wiring. Listeners are attached before the initial
     * updateViewVisibility so that they handle its changes. With the initial COLLAPSED state the
     * field and close icon start GONE. Save state is off for the field, so its text is not
     * restored by the framework; the restoreTextValue methods set it instead.
     */
    constructor(context: Context) : super(context) {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val mainView = inflater.inflate(R.layout.custom_search_view_layout, this, true)
        this.mainView = mainView.findViewById(R.id.custom_search_main_view)
        statusIcon = mainView.findViewById(R.id.custom_search_view_status_icon)
        editField = mainView.findViewById(R.id.custom_search_view_edit_field)
        editField?.setOnEditorActionListener(textEditor)
        editField?.onFocusChangeListener = editOnFocusChangeListener
        editField?.addTextChangedListener(onEditChangedListener)
        editField?.isSaveEnabled = false
        closeIcon = mainView.findViewById(R.id.custom_search_view_close_icon)
        closeIcon.setOnClickListener(closeClickListener)
        mainView.findViewById<View>(R.id.custom_search_view_status_icon_click_area).setOnClickListener {
            statusIcon?.performClick()
        }
        closeIconClickArea = mainView.findViewById(R.id.custom_search_view_close_icon_click_area)
        closeIconClickArea.setOnClickListener {
            closeIcon.performClick()
        }
        statusIcon?.setOnClickListener(statusIconClickListener)
        searchIconDrawable = mainView.context.getDrawable(R.drawable.ic_search_grey)
        collapsedIconDrawable = mainView.context.getDrawable(R.drawable.ic_long_arrow_left)
        closeIconDrawable = mainView.context.getDrawable(R.drawable.ic_search_close_icon)
        closeIcon.setImageDrawable(closeIconDrawable)
        updateViewVisibility()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val mainView = inflater.inflate(R.layout.custom_search_view_layout, this, true)
        this.mainView = mainView.findViewById(R.id.custom_search_main_view)
        statusIcon = mainView.findViewById(R.id.custom_search_view_status_icon)
        editField = mainView.findViewById(R.id.custom_search_view_edit_field)
        editField?.setOnEditorActionListener(textEditor)
        editField?.onFocusChangeListener = editOnFocusChangeListener
        editField?.addTextChangedListener(onEditChangedListener)
        editField?.isSaveEnabled = false
        closeIcon = mainView.findViewById(R.id.custom_search_view_close_icon)
        closeIcon.setOnClickListener(closeClickListener)
        mainView.findViewById<View>(R.id.custom_search_view_status_icon_click_area).setOnClickListener {
            statusIcon?.performClick()
        }
        closeIconClickArea = mainView.findViewById(R.id.custom_search_view_close_icon_click_area)
        closeIconClickArea.setOnClickListener {
            closeIcon.performClick()
        }
        statusIcon?.setOnClickListener(statusIconClickListener)
        searchIconDrawable = mainView.context.getDrawable(R.drawable.ic_search_grey)
        collapsedIconDrawable = mainView.context.getDrawable(R.drawable.ic_long_arrow_left)
        closeIconDrawable = mainView.context.getDrawable(R.drawable.ic_search_close_icon)
        closeIcon.setImageDrawable(closeIconDrawable)
        updateViewVisibility()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val mainView = inflater.inflate(R.layout.custom_search_view_layout, this, true)
        this.mainView = mainView.findViewById(R.id.custom_search_main_view)
        statusIcon = mainView.findViewById(R.id.custom_search_view_status_icon)
        editField = mainView.findViewById(R.id.custom_search_view_edit_field)
        editField?.setOnEditorActionListener(textEditor)
        editField?.onFocusChangeListener = editOnFocusChangeListener
        editField?.addTextChangedListener(onEditChangedListener)
        editField?.isSaveEnabled = false
        closeIcon = mainView.findViewById(R.id.custom_search_view_close_icon)
        closeIcon.setOnClickListener(closeClickListener)
        mainView.findViewById<View>(R.id.custom_search_view_status_icon_click_area).setOnClickListener {
            statusIcon?.performClick()
        }
        closeIconClickArea = mainView.findViewById(R.id.custom_search_view_close_icon_click_area)
        closeIconClickArea.setOnClickListener {
            closeIcon.performClick()
        }
        statusIcon?.setOnClickListener(statusIconClickListener)
        searchIconDrawable = mainView.context.getDrawable(R.drawable.ic_search_grey)
        collapsedIconDrawable = mainView.context.getDrawable(R.drawable.ic_long_arrow_left)
        closeIconDrawable = mainView.context.getDrawable(R.drawable.ic_search_close_icon)
        closeIcon.setImageDrawable(closeIconDrawable)
        updateViewVisibility()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
    }

    /**
     * When the view's context is an Activity, its window's soft-input mode is set twice on detach,
     * ending with SOFT_INPUT_ADJUST_PAN; any other context is left alone.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        (context as? Activity)?.window?.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED
        )
        (context as? Activity)?.window?.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
        )
    }

    /**
     * updateViewVisibility requests focus on the field, and the focus listener then shows the
     * keyboard.
     */
    fun expandSearchView() {
        searchViewViewState = SearchViewState.EXPANDED
        updateViewVisibility()
        updateCloseIconVisibility(editField?.text.isNullOrEmpty())
    }

    /**
     * The text is cleared before the views update, so listeners and the close icon see an empty
     * field.
     */
    fun collapseSearchView() {
        searchViewViewState = SearchViewState.COLLAPSED
        editField?.setText(null, TextView.BufferType.EDITABLE)
        updateViewVisibility()
    }

    /**
     * editVisible can only make the field VISIBLE. If it is false, the field keeps its current
     * visibility, because the STABLE branch of updateViewVisibility does not change it.
     */
    fun stableSearchView(editVisible: Boolean = false) {
        this.searchViewViewState = SearchViewState.STABLE
        if (editVisible) editField?.visibility = View.VISIBLE
        setUpStatusIconInStableState()
        updateViewVisibility()
    }

    /**
     * Toggles the field in STABLE. When it is open, this resets the flag and icon, clears the
     * text, drops focus (which hides the keyboard) and sends collapseEvent. When it is closed, it
     * only requests focus, and the focus listener then sets the flag and the arrow icon.
     */
    fun onStableStateStatusClick() {
        if (isExpandedForStableState) {
            isExpandedForStableState = false
            setUpStatusIconInStableState()
            editField?.setText(null, TextView.BufferType.EDITABLE)
            editField?.clearFocus()
            searchViewEventListener?.collapseEvent()
        } else editField?.requestFocus()
    }

    /**
     * Applies the current state to the views and always ends by setting the status icon from
     * setUpStatusIcon. COLLAPSED also empties the text and forces the close icon to GONE whatever
     * the text. STABLE makes the container focusable, including in touch mode.
     */
    fun updateViewVisibility() {
        when (searchViewViewState) {
            SearchViewState.COLLAPSED -> {
                editField?.visibility = View.GONE
                editField?.text?.clear()
                updateCloseIconVisibility(editField?.text.isNullOrEmpty(), true)
            }
            SearchViewState.EXPANDED -> {
                editField?.visibility = View.VISIBLE
                updateCloseIconVisibility(editField?.text.isNullOrEmpty())
                editField?.requestFocus()
            }
            SearchViewState.STABLE -> {
                mainView?.isFocusable = true
                mainView?.isFocusableInTouchMode = true
                updateCloseIconVisibility(editField?.text.isNullOrEmpty())
            }
        }
        setUpStatusIcon()
    }

    private fun setUpStatusIcon() {
        if (searchViewViewState == SearchViewState.EXPANDED) statusIcon?.setImageDrawable(collapsedIconDrawable)
        else statusIcon?.setImageDrawable(searchIconDrawable)
    }

    /**
     * Used only for STABLE, where the icon depends on isExpandedForStableState and not on
     * searchViewViewState.
     */
    internal fun setUpStatusIconInStableState() {
        if (isExpandedForStableState) statusIcon?.setImageDrawable(collapsedIconDrawable)
        else statusIcon?.setImageDrawable(searchIconDrawable)
    }

    /**
     * Clones mainView's current constraints, changes only the two visibilities and applies them
     * back, so other constraints are kept. isGone wins over isEmpty. For example, (false, false)
     * gives VISIBLE, (true, false) gives INVISIBLE, and (any, true) gives GONE.
     */
    private fun updateCloseIconVisibility(isEmpty: Boolean, isGone: Boolean = false) {
        val cloneConstraint = ConstraintSet()
        cloneConstraint.clone(mainView)
        if (isGone) {
            cloneConstraint.setVisibility(closeIcon.id, ConstraintSet.GONE)
            cloneConstraint.setVisibility(closeIconClickArea.id, ConstraintSet.GONE)
        } else
            if (isEmpty) {
                cloneConstraint.setVisibility(closeIcon.id, ConstraintSet.INVISIBLE)
                cloneConstraint.setVisibility(closeIconClickArea.id, ConstraintSet.INVISIBLE)
            } else {
                cloneConstraint.setVisibility(closeIcon.id, ConstraintSet.VISIBLE)
                cloneConstraint.setVisibility(closeIconClickArea.id, ConstraintSet.VISIBLE)
            }
        cloneConstraint.applyTo(mainView)
    }

    /**
     * If editField is null, Kotlin's nullable toString returns the string "null".
     */
    internal fun getText() = editField?.text.toString()

    /**
     * Goes through expandSearchView, so the field takes focus and the keyboard is shown.
     */
    fun restoreTextValue(text: String) {
        editField?.setText(text, TextView.BufferType.EDITABLE)
        expandSearchView()
    }

    /**
     * Reaches the same EXPANDED views without calling updateViewVisibility, so no focus is
     * requested and the keyboard stays hidden.
     */
    fun restoreTextValueWithoutRequestFocus(text: String) {
        editField?.setText(text, TextView.BufferType.EDITABLE)
        searchViewViewState = SearchViewState.EXPANDED
        editField?.visibility = View.VISIBLE
        updateCloseIconVisibility(editField?.text.isNullOrEmpty())
        setUpStatusIcon()
    }

    /**
     * Leaves searchViewViewState unchanged. The focus calls act on this container view, not
     * directly on editField.
     */
    fun restoreTextValueForStableState(text: String) {
        editField?.setText(text, TextView.BufferType.EDITABLE)
        if (text.isEmpty()) clearFocus()
            else requestFocus()
    }

    enum class SearchViewState {
        EXPANDED,
        COLLAPSED,
        STABLE
    }

    /**
     * Callbacks run after the view has changed its own state. serchEvent receives the text as
     * returned by getText.
     */
    interface CustoMSearchViewEventListener {
        fun expandEvent()
        fun collapseEvent()
        fun clearEvent()
        fun serchEvent(value: String)
    }

    /**
     * Only one listener is held, and a new call replaces the previous one.
     */
    fun setEventListener(listener: CustoMSearchViewEventListener) {
        searchViewEventListener = listener
    }
}
