/*
 * Shows a vertical column of up to sixteen page dots with a numbered badge that sits over the dot
 * of the current page, and moves the badge on remote key presses. refreshPagesCount builds pageMap
 * from a page count, spreading pages across the dots when there are more pages than dots, and then
 * selects page 0. selectPage moves the badge by rewriting its ConstraintSet anchors onto the
 * chosen dot. Key handling, showPageIndicator and planHide all restart one delayed hide task. When
 * that task fires, the view hides itself, or asks the listener to act if it still has focus.
 */
package com.tordanor.android.tv_ui.presentation.stb.tv_list.page_indicator

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.transition.Slide
import androidx.transition.TransitionManager
import com.tordanor.android.base_core.DateFormatUtils
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.tv_ui.R

class PageIndicator @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : ConstraintLayout(context, attrs, defStyleAttr) {
    lateinit var root: ConstraintLayout
    var selectedIndicator: AppCompatTextView? = null

    /**
     * The sixteen dot views in layout order; pageMap picks from these by index.
     */
    var pageIndicatorList: ArrayList<PageIndicatorItem> = ArrayList()
    /**
     * Maps page index to its dot, so its size is the page count; when pages outnumber dots,
     * several pages map to the same dot.
     */
    private var pageMap: HashMap<Int, PageIndicatorItem> = HashMap()
    var selectedPage = 0
        private set

    /**
     * Twice DateFormatUtils.ONE_SECOND, passed to postDelayed as the delay before the hide task
     * runs.
     */
    private val HIDE_INDICATOR_PERIOD = 2 * DateFormatUtils.ONE_SECOND
    var indicatorEventListener: OnIndicatorEventListener? = null

    private val onItemKeyListener = object : OnKeyListener {
        override fun onKey(v: View?, keyCode: Int, event: KeyEvent): Boolean {
            // Key-up events of the paging keys are consumed with no action, so each press moves
            // the page at most once, on key-down.
            if (event.action == KeyEvent.ACTION_UP) {
                return keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_CHANNEL_UP ||
                    keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_CHANNEL_DOWN
            }
            var newPage = selectedPage
            if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_CHANNEL_UP) {
                planHide()
                newPage--
                if (newPage >= 0) {
                    // The page change is posted to the view's message queue rather than applied
                    // inside the key callback; newPage is captured by the lambda.
                    post {
                        selectPage(newPage)
                        funPageNumberSelected(newPage)
                        selectedPage = newPage
                    }
                    return true
                }
            }

            if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_CHANNEL_DOWN) {
                planHide()
                newPage++
                if (newPage < pageMap.keys.size) {
                    post {
                        selectPage(newPage)
                        funPageNumberSelected(newPage)
                        selectedPage = newPage
                    }
                    return true
                }
            }

            return false
        }
    }

    private var funPageNumberSelected: (Int) -> Unit = {
        indicatorEventListener?.onSelectedPage(it)
    }

    private val hideIndicatorRunable = Runnable {
        // While the indicator holds focus it does not hide itself; the listener decides what
        // happens instead.
        if (hasFocus()) {
            indicatorEventListener?.onHideEvent()
        } else {
            hideIndicator()
        }
    }

    interface OnIndicatorEventListener {
        fun onHideEvent()
        fun onSelectedPage(page: Int)
    }

    init {
        inflate(context, R.layout.stb_page_indicator, this)
        root = findViewById(R.id.stb_page_indicator_root)
        selectedIndicator = findViewById(R.id.page_number_select_view)

        // The badge is marked selected once here and stays so; it receives the key events for
        // paging.
        selectedIndicator?.isSelected = true
        selectedIndicator?.setOnKeyListener(onItemKeyListener)

        pageIndicatorList.add((findViewById(R.id.page_indicator_item0)))
        pageIndicatorList.add((findViewById(R.id.page_indicator_item1)))
        pageIndicatorList.add((findViewById(R.id.page_indicator_item2)))
        pageIndicatorList.add((findViewById(R.id.page_indicator_item3)))
        pageIndicatorList.add((findViewById(R.id.page_indicator_item4)))
        pageIndicatorList.add((findViewById(R.id.page_indicator_item5)))
        pageIndicatorList.add((findViewById(R.id.page_indicator_item6)))
        pageIndicatorList.add((findViewById(R.id.page_indicator_item7)))
        pageIndicatorList.add((findViewById(R.id.page_indicator_item8)))
        pageIndicatorList.add((findViewById(R.id.page_indicator_item9)))
        pageIndicatorList.add((findViewById(R.id.page_indicator_item10)))
        pageIndicatorList.add((findViewById(R.id.page_indicator_item11)))
        pageIndicatorList.add((findViewById(R.id.page_indicator_item12)))
        pageIndicatorList.add((findViewById(R.id.page_indicator_item13)))
        pageIndicatorList.add((findViewById(R.id.page_indicator_item14)))
        pageIndicatorList.add((findViewById(R.id.page_indicator_item15)))
    }

    /**
     * Example: 25 items with page size 10 gives 3 pages, so dots 0 to 2 are shown and the rest are
     * GONE. With 0 items the page count is 0, every dot is GONE and pageMap stays empty.
     */
    fun refreshPagesCount(itemsCount: Int, pageSize: Int) {
        val pagesCount = calcPagesCount(itemsCount, pageSize)
        pageMap.clear()

        // With a single page, dot 0 is still mapped so selectPage(0) has an anchor, but the dot is
        // hidden.
        if (pagesCount == 1) {
            val item = pageIndicatorList[0]
            pageMap[0] = item
            pageIndicatorList.forEach { it.visibility = View.GONE }
        } else if (pagesCount >= pageIndicatorList.size) {
            // More pages than dots: spread the pages over the available dots
            val pageIndicatorsRatio = calcPagesRatio(pageIndicatorList.size, pagesCount)
            for (i in 0 until pagesCount) {
                val indexItem = calcViewIndex(pageIndicatorsRatio, i)
                val item = pageIndicatorList[indexItem]
                item.setUpDotVisibility(true)
                pageMap[i] = item
                item.visibility = View.VISIBLE
            }
        } else {
            pageIndicatorList.forEachIndexed { index, pageIndicatorItem ->
                if (index < pagesCount) {
                    pageIndicatorItem.setUpDotVisibility(true)
                    pageMap[index] = pageIndicatorItem
                    pageIndicatorItem.visibility = View.VISIBLE
                } else {
                    pageIndicatorItem.visibility = View.GONE
                }
            }
        }

        selectPage(0)
    }

    /**
     * If the old and new pages map to the same dot, only the badge number changes. If selectedPage
     * already equals page, there is no previous item, so the badge snaps to the target dot, or to
     * dot 0 if that page is not mapped.
     */
    fun selectPage(page: Int) {
        val item = pageMap[page]
        val previousItem = if (selectedPage != page) {
            pageMap[selectedPage]
        } else {
            null
        }

        selectedPage = page
        selectedIndicator?.text = (page + 1).toString()

        val set = ConstraintSet()
        set.clone(root)
        when {
            // The dot under the badge is hidden and the previously covered dot is shown again, so
            // the badge never overlaps a visible dot.
            item?.id != previousItem?.id && previousItem != null -> {
                if (item != null && item.id != R.id.page_indicator_item0) {
                    set.connect(selectedIndicator!!.id, ConstraintSet.TOP, item.id, ConstraintSet.TOP)
                    set.connect(selectedIndicator!!.id, ConstraintSet.BOTTOM, item.id, ConstraintSet.BOTTOM)
                } else if (item == null) {
                    val first = pageMap.get(0)
                    if (first != null) {
                        setUpFirstPosition(first, set)
                    }
                } else {
                    setUpFirstPosition(item, set)
                }

                previousItem.setUpDotVisibility(true)
                item?.setUpDotVisibility(false)
            }
            previousItem == null -> {
                val firstOnPage = item ?: pageMap[0]
                if (firstOnPage != null) {
                    setUpFirstPosition(firstOnPage, set)
                    firstOnPage.setUpDotVisibility(false)
                }
            }
        }

        // Nothing moves on screen until the cloned constraints are applied back to root.
        set.applyTo(root)
    }

    private fun setUpFirstPosition(nextItem: View, set: ConstraintSet) {
        set.connect(selectedIndicator!!.id, ConstraintSet.TOP, nextItem.id, ConstraintSet.TOP)
        set.connect(selectedIndicator!!.id, ConstraintSet.BOTTOM, nextItem.id, ConstraintSet.BOTTOM)
    }

    fun requestFocusOnSelectedPage() {
        refreshCurrentPage(selectedPage)
        showPageIndicator()
        selectedIndicator?.requestFocus()
    }

    /**
     * Only reselects while visible, so a hidden indicator keeps its last selection untouched.
     */
    fun refreshCurrentPage(pageNum: Int) {
        if (visibility == View.VISIBLE) {
            SPlog.d("PageIndicator", "showSelectedPage 2")
            selectPage(pageNum)
        }
    }

    fun showPageIndicator() {
        // A single page or an empty map never shows the indicator.
        if (pageMap.size > 1) {
            // Slides in from the end edge over 300 ms only when it is not already visible. The
            // hide timer is restarted either way.
            if (visibility != View.VISIBLE) {
                bringToFront()
                TransitionManager.beginDelayedTransition(
                    this,
                    Slide(Gravity.END).setDuration(300)
                )
                visibility = View.VISIBLE
            }
            planHide()
        }
    }

    fun hideIndicatorManually() {
        removeCallbacks(hideIndicatorRunable)
    }

    fun planHide() {
        // Removing the pending task first keeps at most one hide queued, and each call pushes the
        // hide further out.
        removeCallbacks(hideIndicatorRunable)
        postDelayed(hideIndicatorRunable, HIDE_INDICATOR_PERIOD)
    }

    fun hideIndicator() {
        TransitionManager.beginDelayedTransition(
            this,
            Slide(Gravity.END).setDuration(300)
        )
        visibility = View.GONE
    }

    private fun checkIsItemFocused(): Boolean {
        return selectedIndicator?.hasFocus() == true
    }
}
