/*
 * Offsets each ViewPager2 page along the pager's orientation by the margin times the page's
 * position, which spaces neighbouring pages apart.
 */
package com.tordanor.android.vod_ui.presentation.stb.movies.details

import android.view.View
import android.view.ViewParent

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

/**
 * Transformer that shifts pages by a margin proportional to their position
 */

class MarginPageTransformer(private var mMarginPx: Int) : ViewPager2.PageTransformer {

    private fun requireViewPager(page: View): ViewPager2 {
        val parent: ViewParent = page.getParent()
        val parentParent = parent.getParent()
        // ViewPager2 holds its pages in an inner RecyclerView, so a page's grandparent is the
        // pager; any other nesting throws.
        if (parent is RecyclerView &&
                parentParent is ViewPager2
        ) {
            return parentParent
        }
        throw IllegalStateException("Expected the page view to be managed by a ViewPager2 instance.")
    }

    override fun transformPage(page: View, position: Float) {
        val viewPager = requireViewPager(page)
        val offset = mMarginPx * position
        // Skips the write when the page is already within 0.1 positions of its target: with margin
        // 20, position 1.0 and translationX 20, the difference is 0 and nothing changes.
        val current = if (viewPager.getOrientation() == ViewPager2.ORIENTATION_HORIZONTAL) page.translationX else page.translationY
        if (Math.abs(current / mMarginPx - position) > 0.1) {
            if (viewPager.getOrientation() == ViewPager2.ORIENTATION_HORIZONTAL) {
                page.translationX = offset
            } else {
                page.translationY = offset
            }
        }
    }
}
