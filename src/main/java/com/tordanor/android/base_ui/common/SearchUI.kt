/*
 * Drives a search field that starts collapsed behind a single button whose icon and action switch
 * between magnifier and clear. Tapping the magnifier shows the edit text and keyboard and hides
 * the categories list. Tapping clear, or pressing the keyboard's search key, collapses it all
 * again through changeSearchButtonAppearance. searchButtonState is the shared state that decides
 * what the next tap does. The listener receives the query on search and "" when the search is
 * cleared.
 */
package com.tordanor.android.base_ui.common

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.ImageButton
import android.widget.TextView
import androidx.leanback.widget.SearchEditText
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.showKeyBoard

class SearchUI {

    var context: Context

    private var searchEditText: SearchEditText
    private var searchViewBtn: ImageButton
    private var defaultSearchIcon: Drawable
    private var clearIcon: Drawable

    private var categoriesListView: View
    private var searchTextView: TextView
    private var keyBoardSearchButtonListener: KeyBoardSearchButtonListener

    var hintForSearchEditView: String = ""

    /**
     * This is assigned only at the end of the constructor. The click handler reads it only later,
     * when a tap arrives.
     */
    private var searchButtonState: Int

    constructor(
        context: Context,
        searchEditText: SearchEditText,
        searchViewBtn: ImageButton,
        defaultSearchIcon: Drawable,
        clearIcon: Drawable,
        keyBoardSearchButtonListener: KeyBoardSearchButtonListener,
        categoriesListView: View,
        searchTextView: TextView,
        hintForSearchEditView: String
    ) {
        this.context = context
        this.searchEditText = searchEditText
        this.searchViewBtn = searchViewBtn
        this.defaultSearchIcon = defaultSearchIcon
        this.clearIcon = clearIcon
        this.keyBoardSearchButtonListener = keyBoardSearchButtonListener
        this.categoriesListView = categoriesListView
        this.searchTextView = searchTextView
        this.hintForSearchEditView = hintForSearchEditView

        searchEditText.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    keyBoardSearchButtonListener.onKey(searchEditText.text.toString())
                    // The listener is called before this line because changeSearchButtonAppearance
                    // empties the edit text. Any non-empty query stays visible in searchTextView.
                    changeSearchButtonAppearance(true, false)
                    keyboardHide()
                    // Returning true consumes the search action so the IME does no default
                    // handling.
                    return true
                }
                return false
            }
        })

        searchViewBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // In the clear state, isClear = true makes the text count as empty. That hides the
                // label, restores the magnifier and sends onKey("").
                if (searchButtonState == SEARCH_BUTTON_IS_CLEAR) {
                    SPlog.d("Search", " searchButtonState SEARCH_BUTTON_IS_CLEAR ")
                    changeSearchButtonAppearance(false, true)
                } else {
                    SPlog.d("Search", " searchButtonState SEARCH_BUTTON_IS_NOT_CLEAR ")
                    searchEditText.visibility = View.VISIBLE
                    searchEditText.requestFocus()
                    showKeyBoard(context, searchEditText)
                    searchViewBtn.setImageDrawable(clearIcon)
                    // The state turns to clear as soon as the field opens. A second tap before
                    // searching therefore closes it and sends onKey("") instead of reopening it.
                    this@SearchUI.searchButtonState = SEARCH_BUTTON_IS_CLEAR
                    categoriesListView.visibility = View.INVISIBLE
                }
            }
        })
        setHintSearchEditView(hintForSearchEditView)
        searchButtonState = SEARCH_BUTTON_IS_MAGNIFIER
    }

    fun setHintSearchEditView(hintForSearchEditView: String) {
        SPlog.d("Search", " hintForSearchEditView $hintForSearchEditView")
        this.hintForSearchEditView = hintForSearchEditView
        searchEditText.hint = hintForSearchEditView
    }

    /**
     * The text is treated as empty when isClear is true. For example, with "news" typed and
     * isClear false, the label shows "news" and the button becomes clear. With isClear true, the
     * label hides and the button shows the magnifier, and onKey("") is sent unless onlyButton is
     * true. Every path shows the categories list, empties and hides the edit text and hides the
     * keyboard.
     */
    fun changeSearchButtonAppearance(onlyButton: Boolean, isClear: Boolean) {
        val text: String = (if (!isClear) {
            searchEditText.text.toString()
        } else {
            ""
        })

        if (text.isNotEmpty()) {
            searchTextView.text = text
            searchTextView.visibility = View.VISIBLE
            searchButtonState = SEARCH_BUTTON_IS_CLEAR
            searchViewBtn.setImageDrawable(clearIcon)
        } else {
            searchTextView.visibility = View.GONE
            searchButtonState = SEARCH_BUTTON_IS_MAGNIFIER
            searchViewBtn.setImageDrawable(defaultSearchIcon)
            if (!onlyButton) {
                keyBoardSearchButtonListener.onKey("")
            }
        }
        categoriesListView.visibility = View.VISIBLE
        // This must come after the text is read above, or the label would always come out empty.
        searchEditText.setText("")
        searchEditText.visibility = View.INVISIBLE
        keyboardHide()
    }

    private fun keyboardHide() {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // The edit text's window token is used, so the keyboard is hidden for the window that
        // holds the field.
        imm.hideSoftInputFromWindow(searchEditText.windowToken, 0)
    }

    /**
     * onKey gets the raw query when the search key is pressed, and "" when the search is cleared.
     */
    interface KeyBoardSearchButtonListener {
        fun onKey(searchingText: String)
    }
}

/**
 * The two states of the search button: showing the magnifier (field closed) or the clear icon
 * (field open).
 */
private const val SEARCH_BUTTON_IS_MAGNIFIER = 0
private const val SEARCH_BUTTON_IS_CLEAR = 1
