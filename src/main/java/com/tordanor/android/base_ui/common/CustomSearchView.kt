/*
 * Extends the AppCompat SearchView with its own expand and collapse behaviour. The leading
 * magnifier icon turns into a back arrow while expanded and acts as a collapse button. Every
 * constructor looks up the inner child views by id and wires focus, click and IME listeners to
 * them. Callers must pass a listener and a painter through setSearchEventListener before queries
 * are delivered or icons are tinted. isExpanded is the shared state: the focus listener, the icon
 * click listener and setExpandedCollapsed all change it, and updateViewsVisibility reads it to
 * show or hide the submit area.
 */
package com.tordanor.android.base_ui.common

import android.content.Context
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.R
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat

import com.tordanor.android.base_ui.R as BaseR
import com.tordanor.android.base_ui.views_fabric.ViewsFabric

class CustomSearchView : SearchView {

    /**
     * The magnifier child; its image is swapped between the grey search icon and the left arrow to
     * show the expanded state.
     */
    var collapsedIcon: ImageView
        private set
    private var autoComplete: SearchView.SearchAutoComplete
    private var closeIcon: ImageView
    private var closeIconDrawable: Drawable? = null
    private var searchPlate: View
    private var searchEditFrame: View
    private var searchButton: ImageView
    private var submitArea: View
    private var goButton: ImageView
    private var collapsedImeOptions: Int = 0
    private var searchViewEventListener: MobileSearchViewEventListener? = null
    private var painter: ViewsFabric.BaseMobViewPainter? = null
    private var expandedCollapseListener: ExpandedCollapseListener? = null
    /**
     * Set to true when the query field gains focus or setExpandedCollapsed(true) runs. It is
     * cleared only by setExpandedCollapsed(false) or by a click on collapsedIcon.
     */
    var isExpanded: Boolean = false

    /**
     * The listener properties below are declared after the constructors, but Kotlin runs property
     * initializers before any secondary constructor body. They are therefore non-null when
     * assigned here. All three constructors repeat the same setup.
     */
    constructor(context: Context) : super(context) {
        collapsedIcon = findViewById(R.id.search_mag_icon)
        autoComplete = findViewById(BaseR.id.search_src_text)
        closeIcon = findViewById(R.id.search_close_btn)
        searchPlate = findViewById(BaseR.id.search_plate)
        searchEditFrame = findViewById(BaseR.id.search_edit_frame)
        searchButton = findViewById(BaseR.id.search_button)
        submitArea = findViewById(BaseR.id.submit_area)
        goButton = findViewById(R.id.search_go_btn)

        collapsedIcon.setOnClickListener(searchViewIconClickListener)
        autoComplete.onFocusChangeListener = searchSrcTextFocusListener
        autoComplete.isFocusable = true
        autoComplete.setOnEditorActionListener(searchViewOnEditorActionListener)
        closeIconDrawable = this.context?.getDrawable(BaseR.drawable.ic_search_close_icon)
        closeIcon.setImageDrawable(closeIconDrawable)
        // Tints the close icon with a fixed colour using SRC_IN, so only the drawable's shape
        // survives and it takes that colour.
        closeIcon.setColorFilter(ContextCompat.getColor(this.context, BaseR.color.big_stone_mob), PorterDuff.Mode.SRC_IN)
        autoComplete.paintFlags = autoComplete.paintFlags or Paint.UNDERLINE_TEXT_FLAG
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        collapsedIcon = findViewById(R.id.search_mag_icon)
        autoComplete = findViewById(BaseR.id.search_src_text)
        closeIcon = findViewById(R.id.search_close_btn)
        searchPlate = findViewById(BaseR.id.search_plate)
        searchEditFrame = findViewById(BaseR.id.search_edit_frame)
        searchButton = findViewById(BaseR.id.search_button)
        submitArea = findViewById(BaseR.id.submit_area)
        goButton = findViewById(R.id.search_go_btn)

        collapsedIcon.setOnClickListener(searchViewIconClickListener)
        autoComplete.onFocusChangeListener = searchSrcTextFocusListener
        autoComplete.isFocusable = true
        autoComplete.setOnEditorActionListener(searchViewOnEditorActionListener)
        closeIconDrawable = this.context?.getDrawable(BaseR.drawable.ic_search_close_icon)
        closeIcon.setImageDrawable(closeIconDrawable)
        closeIcon.setColorFilter(ContextCompat.getColor(this.context, BaseR.color.big_stone_mob), PorterDuff.Mode.SRC_IN)
        autoComplete.paintFlags = autoComplete.paintFlags or Paint.UNDERLINE_TEXT_FLAG
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        collapsedIcon = findViewById(R.id.search_mag_icon)
        autoComplete = findViewById(BaseR.id.search_src_text)
        closeIcon = findViewById(R.id.search_close_btn)
        searchPlate = findViewById(BaseR.id.search_plate)
        searchEditFrame = findViewById(BaseR.id.search_edit_frame)
        searchButton = findViewById(BaseR.id.search_button)
        submitArea = findViewById(BaseR.id.submit_area)
        goButton = findViewById(R.id.search_go_btn)

        collapsedIcon.setOnClickListener(searchViewIconClickListener)
        autoComplete.onFocusChangeListener = searchSrcTextFocusListener
        autoComplete.isFocusable = true
        autoComplete.setOnEditorActionListener(searchViewOnEditorActionListener)
        closeIconDrawable = this.context?.getDrawable(BaseR.drawable.ic_search_close_icon)
        closeIcon.setImageDrawable(closeIconDrawable)
        closeIcon.setColorFilter(ContextCompat.getColor(this.context, BaseR.color.big_stone_mob), PorterDuff.Mode.SRC_IN)
        autoComplete.paintFlags = autoComplete.paintFlags or Paint.UNDERLINE_TEXT_FLAG
    }

    /**
     * Returns the query text field found by search_src_text, not the edit frame view.
     */
    fun getSearhEditFrame(): SearchView.SearchAutoComplete {
        return autoComplete
    }

    /**
     * Until this runs, painter and both listeners are null. Icons are then left untinted, and
     * submits and expand or collapse changes go nowhere.
     */
    fun setSearchEventListener(searchEventListener: MobileSearchViewEventListener, painter: ViewsFabric.BaseMobViewPainter, expandedCollapseListener: ExpandedCollapseListener? = null) {
        this.painter = painter
        this.searchViewEventListener = searchEventListener
        this.expandedCollapseListener = expandedCollapseListener
    }

    /**
     * Both branches clear focus first. Otherwise the query field could regain focus, and the focus
     * listener would mark the view expanded again. Collapsing also empties the query.
     */
    fun setExpandedCollapsed(expanded: Boolean) {
        if (expanded) {
            this.isExpanded = true
            clearFocus()
            val arrowLeftDrawable = context?.getDrawable(BaseR.drawable.ic_long_arrow_left)
            if (arrowLeftDrawable != null) {
                painter?.paintDrawableWithPrimaryColors(arrowLeftDrawable)
            }
            collapsedIcon.setImageDrawable(arrowLeftDrawable)
        } else {
            this.isExpanded = false
            clearFocus()
            // The false argument to setQuery means clearing the text does not submit an empty
            // query.
            setQueryCustom("")
            val searchGrayDrawable = context?.getDrawable(BaseR.drawable.ic_search_grey)
            if (searchGrayDrawable != null) {
                painter?.paintDrawableWithPrimaryColors(searchGrayDrawable)
            }
            collapsedIcon.setImageDrawable(searchGrayDrawable)
        }
    }

    fun setQueryCustom(s: String) {
        setQuery(s, false)
    }

    /**
     * collapsed true shows the search button and hides the edit frame; false does the reverse. The
     * submit area follows isExpanded, not this argument. So calling with collapsed=false while
     * isExpanded is false shows the edit frame with no submit area.
     */
    fun updateViewsVisibility(collapsed: Boolean) {
        isIconified = collapsed
        val visCollapsed = if (collapsed) View.VISIBLE else View.GONE
        val hasText = !TextUtils.isEmpty(autoComplete.text)
        searchButton.visibility = visCollapsed
        searchEditFrame.visibility = if (collapsed) View.GONE else View.VISIBLE
        updateCloseButtonCustom()
        updateSubmitAreaCustom()
        clearFocus()
    }

    /**
     * Shows the close icon only when the query has text. It sets the drawable's state to enabled
     * or empty, so a state-list drawable can pick its matching look.
     */
    private fun updateCloseButtonCustom() {
        val hasText = !TextUtils.isEmpty(autoComplete.text)
        closeIcon.visibility = if (hasText) View.VISIBLE else View.GONE
        val closeButtonImg = closeIcon.drawable
        if (null != closeButtonImg) {
            closeButtonImg.setState(if (hasText) View.ENABLED_STATE_SET else View.EMPTY_STATE_SET)
        }
    }

    private fun updateSubmitAreaCustom() {
        submitArea.visibility = if (isExpanded) View.VISIBLE else View.GONE
    }

    /**
     * Gaining focus expands the view and swaps in the arrow icon. Losing focus changes nothing, so
     * collapsing happens only through the icon click or setExpandedCollapsed.
     */
    private val searchSrcTextFocusListener = View.OnFocusChangeListener { _, hasFocus ->
        if (hasFocus) {
            isExpanded = true
            val arrowLeftDrawable = context?.getDrawable(BaseR.drawable.ic_long_arrow_left)
            if (arrowLeftDrawable != null) {
                painter?.paintDrawableWithPrimaryColors(arrowLeftDrawable)
            }
            collapsedIcon.setImageDrawable(arrowLeftDrawable)
        }
    }

    /**
     * When expanded, the icon works as a back button: it collapses, clears the query and submits
     * an empty string so results reset. Either way, the listener is told the current state, which
     * is always false after this runs.
     */
    private val searchViewIconClickListener = View.OnClickListener {
        if (isExpanded) {
            this.isExpanded = false
            setExpandedCollapsed(isExpanded)
            searchViewEventListener?.onSubmitQuery("")
        }
        expandedCollapseListener?.expandedCollapsed(this.isExpanded)
    }

    /**
     * Only the IME search action is handled. It clears focus to hide the keyboard, submits the
     * current query and returns true so the event is consumed. Any other action returns false and
     * falls through to default handling.
     */
    private val searchViewOnEditorActionListener = TextView.OnEditorActionListener { _, actionId, _ ->
        when (actionId) {
            EditorInfo.IME_ACTION_SEARCH -> {
                clearFocus()
                searchViewEventListener?.onSubmitQuery(query.toString())
                true
            }
            else -> false
        }
    }

    interface ExpandedCollapseListener {
        fun expandedCollapsed(isExpanded: Boolean)
    }

    interface MobileSearchViewEventListener {
        fun onSubmitQuery(query: String)
    }
}
