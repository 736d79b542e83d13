/*
 * Builders and painters that arrange Android views and give them state-dependent colors and
 * backgrounds. NavigationBarBuilder appends items to a ConstraintLayout, then build lays them out
 * as a packed horizontal chain and pins a selector strip under the chosen item; changeSelection
 * later moves that strip with an animated transition. Both methods share one ConstraintSet, and
 * each clones the container's current layout into it before editing. The other builders add or
 * style text and image items. The painters apply color state lists and selector drawables to views
 * and drawables that already exist.
 */
package com.tordanor.android.base_ui.views_fabric

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.view.children
import androidx.transition.TransitionManager
import com.tordanor.android.base_ui.AppPainter
import com.tordanor.android.base_ui.R
import com.tordanor.android.base_ui.common.TextAndImageView

object ViewsFabric {

    /**
     * Only code in the same module can construct this, through the internal constructor. The
     * selector and background view stay null until addSelector or addBgView sets them. build and
     * changeSelection both read those references.
     */
    class NavigationBarBuilder internal constructor(
        private val container: ConstraintLayout,
        private val itemsTextColorStateList: ColorStateList,
        private val nbMobileTextColorStateList: ColorStateList,
        private val itemsBGSelectedDrawable: Drawable?,
        private val itemsBGUnselectedDrawable: Drawable?,
        private val constraintSet: ConstraintSet = ConstraintSet(),
        private var selector: AppCompatImageView? = null,
        private var bgView: AppCompatImageView? = null
    ) {

        fun addItem(item: TextView): NavigationBarBuilder {
            item.isAllCaps = false
            item.setBackgroundColor(Color.TRANSPARENT)
            // Appending at childCount keeps the order of insertion, and build later uses that
            // child order as the left-to-right order of the chain.
            container.addView(item, container.childCount)
            return this
        }

        fun addSelector(item: AppCompatImageView): NavigationBarBuilder {
            selector = item
            container.addView(item, container.childCount)
            return this
        }

        fun addBgView(item: AppCompatImageView): NavigationBarBuilder {
            bgView = item
            // If the view is already a child, it is removed and then re-added, which moves it to
            // the end of the child list. If it is not a child, the remove does nothing.
            container.removeView(bgView)
            container.addView(item, container.childCount)
            return this
        }

        fun build(selectedView: View? = null): ConstraintLayout {
            // Cloning first keeps any constraints the layout already has, so the edits below only
            // add to them.
            constraintSet.clone(container)
            val painter = AppPainter
            // ids of all children except the selector and the background view
            val ids = container.children.map { it.id }.filter {
                // The selector and the background view are excluded, so only the navigation items
                // join the chain. If either view was never added, its check passes every id.
                selector?.let { s -> it != s.id } ?: true &&
                        bgView?.let { b -> it != b.id } ?: true
            }.toList().toIntArray()

            // With zero or one navigation item, no constraints are edited, and applyTo only
            // reapplies the cloned layout.
            if (ids.size > 1) {
                ids.forEach {
                    // The raised Z draws the items above the selector and background views,
                    // whatever their child order.
                    constraintSet.setTranslationZ(it, 5f)
                    constraintSet.connect(it, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
                    constraintSet.connect(it, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
                    // MATCH_CONSTRAINT between the parent's top and bottom makes each item as tall
                    // as the bar, while its width follows its own content.
                    constraintSet.constrainHeight(it, ConstraintSet.MATCH_CONSTRAINT)
                    constraintSet.constrainWidth(it, ConstraintSet.WRAP_CONTENT)
                }
                // CHAIN_PACKED groups the items side by side and centers the group between the
                // parent's left and right edges.
                constraintSet.createHorizontalChain(
                    ConstraintSet.PARENT_ID,
                    ConstraintSet.LEFT,
                    ConstraintSet.PARENT_ID,
                    ConstraintSet.RIGHT,
                    ids,
                    null,
                    ConstraintSet.CHAIN_PACKED
                )
                // The selector must already have been added through addSelector before build
                // reaches this branch.
                constraintSet.connect(selector!!.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
                constraintSet.connect(
                    selector!!.id,
                    ConstraintSet.LEFT,
                    selectedView?.id ?: ids[0],
                    ConstraintSet.LEFT
                )
                constraintSet.connect(
                    selector!!.id,
                    ConstraintSet.RIGHT,
                    selectedView?.id ?: ids[0],
                    ConstraintSet.RIGHT
                )
                // A percent height only takes effect together with the MATCH_CONSTRAINT height set
                // next. For a bar 100 px tall, the selector is about 11 px high and sits on the
                // bottom edge.
                constraintSet.constrainPercentHeight(selector!!.id, 0.11f)
                constraintSet.constrainHeight(selector!!.id, ConstraintSet.MATCH_CONSTRAINT)
                // MATCH_CONSTRAINT width, between the left and right edges of the target item,
                // makes the selector exactly as wide as that item.
                constraintSet.constrainWidth(selector!!.id, ConstraintSet.MATCH_CONSTRAINT)
            }

            constraintSet.applyTo(container)
            return container
        }

        fun buildMobile(): ConstraintLayout {
            return container
        }

        /**
         * The id must be one of the chained items, and addSelector must have been called before
         * this.
         */
        fun changeSelection(id: Int) {
            constraintSet.clone(container)
            // The old horizontal anchors are cleared first so that only the new item's edges
            // position the selector.
            constraintSet.clear(selector!!.id, ConstraintSet.LEFT)
            constraintSet.clear(selector!!.id, ConstraintSet.RIGHT)
            constraintSet.connect(selector!!.id, ConstraintSet.LEFT, id, ConstraintSet.LEFT)
            constraintSet.connect(selector!!.id, ConstraintSet.RIGHT, id, ConstraintSet.RIGHT)
            // The transition has to begin before applyTo, so that the jump to the new item is
            // animated instead of happening at once.
            TransitionManager.beginDelayedTransition(container)
            constraintSet.applyTo(container)
        }

        private fun getItemsBGDrawable(): Drawable? {
            // Both drawables must be present, or the result is null. Only the selected drawable is
            // passed on, and the other state gets a transparent color.
            if (itemsBGSelectedDrawable == null || itemsBGUnselectedDrawable == null)
                return null

            return getBackgroundListSelectedUnselected(
                itemsBGSelectedDrawable,
                ColorDrawable(Color.TRANSPARENT)
            )
        }

        fun addNavigationItemWithImgAndDesc(navigationBarItemWithImgAndDesc: NavigationBarItemWithImgAndDesc) {
        }
    }

    class CardViewBuilder internal constructor(
        private val cardView: CardView,
        private val itemsTextColorStateList: ColorStateList,
        private val itemsBGSelectedDrawable: Int?,
        private val itemsBGUnselectedDrawable: Int?
    ) {
        /**
         * The item goes into the container passed in, not into cardView. build simply returns the
         * card.
         */
        fun addItem(item: TextView, container: ViewGroup): CardViewBuilder {
            item.setTextColor(itemsTextColorStateList)
            // When either drawable id is missing, the background is null, which removes any
            // background the item had.
            item.background = getItemsBGDrawable()
            container.addView(item)
            return this
        }

        fun addItem(item: ImageView, container: ViewGroup): CardViewBuilder {
            container.addView(item)
            return this
        }

        fun build(): CardView {
            return cardView
        }

        private fun getItemsBGDrawable(): Drawable? {
            if (itemsBGSelectedDrawable == null || itemsBGUnselectedDrawable == null)
                return null
            return getBackgroundListFocusedUnfocused(itemsBGSelectedDrawable, itemsBGUnselectedDrawable)
        }
    }

    class CategoryViewBuilder internal constructor(
        private val container: View,
        private val itemsTextColorStateList: ColorStateList,
        private val itemsBGFocusedDrawable: Int?,
        private val itemsBGUnFocusedDrawable: Int?,
        private val itemsBGSelectedDrawable: Int?
    ) {

        /**
         * This only styles the item and does not add it to the container. The background always
         * comes from the fixed tv_category_bg_selector resource.
         */
        fun addItem(item: TextView): CategoryViewBuilder {
            item.setTextColor(itemsTextColorStateList)
            item.gravity = Gravity.CENTER
            item.textAlignment = View.TEXT_ALIGNMENT_CENTER
            item.includeFontPadding = false
            // getDrawable returns a new instance for each call, so items do not share the state of
            // a single drawable.
            item.background =
                    item.context.getDrawable(R.drawable.tv_category_bg_selector)
            return this
        }

        fun build(): View {
            return container
        }
    }

    /**
     * Overload resolution uses the argument's static type. A Button declared as Button gets the
     * button selector, but the same Button passed as a View only gets the category background.
     */
    class StbBaseCategoryViewPainter internal constructor(
        private val itemsTextColorStateList: ColorStateList,
        private val itemsBGFocusedDrawable: Int?,
        private val itemsBGUnFocusedDrawable: Int?,
        private val itemsBGSelectedDrawable: Int?,
        private val itemsTextColorStateListWithRoyalBlueSelectedColor: ColorStateList
    ) {
        fun paint(item: TextView) {
            item.setTextColor(itemsTextColorStateList)
            item.background = item.context.getDrawable(R.drawable.tv_category_bg_selector)
        }

        fun paint(item: TextAndImageView) {
            item.mTextView?.setTextColor(itemsTextColorStateList)
            item.background = item.context.getDrawable(R.drawable.tv_category_bg_selector)
        }

        /**
         * The text color comes from the stb_vod_category_color_selector resource instead of the
         * constructor's list.
         */
        fun paintWithHovered(item: TextAndImageView) {
            item.mTextView?.setTextColor(item.context.resources.getColorStateList(R.color.stb_vod_category_color_selector))
            item.background = item.context.getDrawable(R.drawable.tv_category_bg_selector)
        }

        fun paint(item: Button) {
            item.setTextColor(itemsTextColorStateList)
            item.background = item.context.getDrawable(R.drawable.stb_button_background_selector)
        }

        fun paint(item: View) {
            item.background = item.context.getDrawable(R.drawable.tv_category_bg_selector)
        }

        fun paintDrawable(drawable: Drawable) {
            // The tint changes with the drawable's state according to the text color list, so
            // icons match the text they sit next to.
            DrawableCompat.setTintList(drawable, itemsTextColorStateList)
        }

        fun paintDrawableWithSelectedRoyal(drawable: Drawable) {
            DrawableCompat.setTintList(drawable, itemsTextColorStateListWithRoyalBlueSelectedColor)
        }

        fun setColorStateListToDrawable(drawable: Drawable) {
            DrawableCompat.setTintList(drawable, itemsTextColorStateList)
        }

        fun setColorStateListToDrawableWithHovered(icon: Drawable?, context: Context) {
            // A null icon is skipped and nothing is tinted.
            icon?.let {
                DrawableCompat.setTintList(
                    icon,
                    context.resources.getColorStateList(R.color.stb_vod_category_color_selector)
                )
            }
        }

        fun paintTextViewWithSelectedShape(item: TextView) {
            item.setTextColor(itemsTextColorStateListWithRoyalBlueSelectedColor)
            item.background = item.context.getDrawable(R.drawable.stb_bg_selector_selected_npvr_view)
        }

        private fun getItemsBGDrawable(): Drawable? {
            // When there is no selected drawable, the result is null. Otherwise, the unfocused id
            // is required to be non-null.
            if (itemsBGSelectedDrawable == null)
                return null
            return getBackgroundListDefaultSelectedFocusedShapeRectangle(
                itemsBGUnFocusedDrawable!!,
                itemsBGSelectedDrawable
            )
        }
    }

    class MobileCatchupViewPainter internal constructor(
        private val itemsTextColorStateList: ColorStateList,
        private val itemsBGFocusedDrawable: Int?,
        private val itemsBGUnFocusedDrawable: Int?,
        private val itemsBGSelectedDrawable: Int?
    ) {
        fun paint(item: TextView) {
            item.setTextColor(itemsTextColorStateList)
            item.background = item.context.getDrawable(R.drawable.tv_category_bg_selector)
        }

        fun paint(item: View) {
            // A null result here clears the view's background. The TextView overload above uses
            // the fixed category selector instead.
            item.background = getItemsBGDrawable()
        }

        private fun getItemsBGDrawable(): Drawable? {
            if (itemsBGSelectedDrawable == null)
                return null
            return getBackgroundListDefaultSelectedFocusedShapeRectangle(
                itemsBGUnFocusedDrawable!!,
                itemsBGSelectedDrawable
            )
        }
    }
}
