/*
 * Gives card, set-top-box text and mobile list views their text colors, tints and state-dependent
 * backgrounds. The private constructor stops other code from creating ViewsFabric, so the nested
 * classes do the work: each painter is built with colors or ColorStateLists and then applies them
 * to whatever view is passed in. The card painters share BaseCardPainter, which sets
 * focused/unfocused backgrounds; ListCardPainter adds list text and background handling, and
 * TVCardPainter adds progress bars. BaseMobViewPainter loads drawable resources, tints them and,
 * where state matters, wraps them in a StateListDrawable keyed on selected or hovered. Every call
 * overwrites the view's current text color or background.
 */
package com.tordanor.android.base_ui.views_fabric

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.graphics.drawable.DrawableCompat
import com.tordanor.android.base_ui.R

// Nested painters that apply colors and backgrounds to mobile, STB and card views.
class ViewsFabric private constructor() {

    /**
     * The nested painter classes are not declared inner, so they cannot read these fields; each
     * painter gets its values only through its own constructor.
     */
    private var cardViewBackgroundFocusColor: Int = 0
    private var cardViewBackgroundunFocusColor: Int = 0
    private var itemsProgressBarColor: Drawable? = null

    private var mobTextColorListPrimaryWithSeconadaryAsSelect = ArrayList<Int>()

    private var mobTextPrimaryColor: Int = 0
    private var mobTextSecondColor: Int = 0
    private var mobParentBackgroundColor: Int = 0
    private var mobParentBackgroundSelectedColor: Int = 0

    private var mobImageBGColorWithEnableState: Int = 0
    private var mobParentBackgroundEnableColor: Int = 0
    private var mobErrorTextColor: Int = 0

    private var mobTextColorListSecondaryWithSelected: ColorStateList? = null
    private var mobTextColorListPrimaryWithSelected: ColorStateList? = null
    private var mobBackgroundFilter = 0

    private var stbTextColor: Int = 0
    private var stbTextSecondColor: Int = 0

    open class ListCardPainter(
        private var itemsTextColorStateList: ColorStateList,
        private var itemsTextColorStateListSecondary: ColorStateList,
        private var cardViewBackgroundFocusColor: Int,
        private var cardViewBackgroundunFocusColor: Int,
        private var itemsBGSelectedDrawable: Int?,
        private var itemsBGUnselectedDrawable: Int?
    ) : BaseCardPainter(
        itemsTextColorStateList, itemsTextColorStateListSecondary, cardViewBackgroundFocusColor, cardViewBackgroundunFocusColor, itemsBGSelectedDrawable, itemsBGUnselectedDrawable) {

        /**
         * Uses the primary state list only; the secondary list passed to the constructor is
         * forwarded to BaseCardPainter but never read here.
         */
        fun paint(textView: TextView) {
            textView.setTextColor(itemsTextColorStateList)
        }

        /**
         * When no selected drawable id was supplied, itemsBGDrawable is null and the view's
         * existing background is cleared.
         */
        fun paint(view: View) {
            view.background = itemsBGDrawable
        }

        /**
         * The getter is re-evaluated on each access. The `!!` is needed because the property is a
         * var, so Kotlin cannot smart-cast it after the null check.
         */
        private val itemsBGDrawable: Drawable?
            get() = if (itemsBGSelectedDrawable != null) {
                getBackgroundListFocusedUnfocusedSelectedForLeanBack(cardViewBackgroundFocusColor, cardViewBackgroundunFocusColor, itemsBGSelectedDrawable!!)
            } else null
    }

    open class BaseCardPainter(
        private val itemsTextColorStateListPrimary: ColorStateList,
        private val itemsTextColorStateListSecondary: ColorStateList,
        private val cardViewBackgroundFocusColor: Int,
        private val cardViewBackgroundunFocusColor: Int,
        private val itemsBGSelectedDrawable: Int?,
        private val itemsBGUnselectedDrawable: Int?
    ) {

        /**
         * Gives the parent a background built from the two card colors, which replaces whatever
         * background the parent had.
         */
        fun parentPainter(parent: ViewGroup) {
            parent.background = getBackgroundListFocusedUnfocused(cardViewBackgroundFocusColor, cardViewBackgroundunFocusColor)
        }

        /**
         * Unlike ListCardPainter's itemsBGDrawable, this passes the selected drawable id even when
         * it is null, with no check first.
         */
        fun paintBgView(view: View) {
            view.background = getBackgroundListFocusedUnfocusedSelectedForLeanBack(cardViewBackgroundFocusColor, cardViewBackgroundunFocusColor, itemsBGSelectedDrawable)
        }

        /**
         * Returns the same TextView so the call can be chained where the view is created.
         */
        fun paintTextItemPrimaryColors(item: TextView): TextView {
            item.setTextColor(itemsTextColorStateListPrimary)
            item.background = childItemsBGDrawable
            return item
        }

        fun paintTextItemSecondaryColors(item: TextView): TextView {
            item.setTextColor(itemsTextColorStateListSecondary)
            item.background = childItemsBGDrawable
            return item
        }

        /**
         * Both resource ids must be non-null. If either is missing, the property is null and the
         * item's background is cleared.
         */
        private val childItemsBGDrawable: Drawable?
            get() = if (itemsBGSelectedDrawable != null && itemsBGUnselectedDrawable != null) {
                getBackgroundListFocusedUnfocused(itemsBGSelectedDrawable, itemsBGUnselectedDrawable)
            } else null

    }

    class TVCardPainter(
        itemsTextColorStateListPrimary: ColorStateList,
        itemsTextColorStateListSecondary: ColorStateList,
        cardViewBackgroundFocusColor: Int,
        cardViewBackgroundunFocusColor: Int,
        itemsBGSelectedDrawable: Int?,
        itemsBGUnselectedDrawable: Int?,
        private val itemsProgressBarColor: Drawable
    ) : BaseCardPainter(itemsTextColorStateListPrimary, itemsTextColorStateListSecondary, cardViewBackgroundFocusColor, cardViewBackgroundunFocusColor, itemsBGSelectedDrawable, itemsBGUnselectedDrawable) {

        /**
         * Gives each bar its own mutated copy, built from the shared constant state, so that
         * changing one bar's drawable does not reach other bars using the same source. If the
         * source drawable has no constant state, the bar's progress drawable becomes null.
         */
        fun paintProgressBar(progressBar: ProgressBar): ProgressBar {
            val barDeawable = itemsProgressBarColor.constantState?.newDrawable()?.mutate()
            progressBar.progressDrawable = barDeawable
            return progressBar
        }
    }

    class MobSecondaryTextViewPainter constructor(private val mobTextSecondColor: Int) {

        /**
         * Both branches set the same color. A null item makes every call a no-op, and the method
         * then returns null.
         */
        fun paintTextItem(item: TextView?, accent: Boolean = false): TextView? {
            if (accent) {
                item?.setTextColor(mobTextSecondColor)
            } else {
                item?.setTextColor(mobTextSecondColor)
            }
            // A fresh transparent background replaces any earlier background, so a reused view
            // keeps nothing from its previous state.
            item?.background = ColorDrawable(Color.TRANSPARENT)
            return item
        }
    }

    class StbTextViewPainter constructor(private val stbTextColor: Int) {
        fun paintTextItem(item: TextView?): TextView? {
            // A null item is ignored and returned as null.
            item?.setTextColor(stbTextColor)
            item?.background = ColorDrawable(Color.TRANSPARENT)
            return item
        }
    }

    class StbSecondaryTextViewPainter constructor(private val stbTextSecondColor: Int) {
        /**
         * As with the mobile version, accent true and false give the same color.
         */
        fun paintTextItem(item: TextView?, accent: Boolean = false): TextView? {
            if (accent) {
                item?.setTextColor(stbTextSecondColor)
            } else {
                item?.setTextColor(stbTextSecondColor)
            }
            item?.background = ColorDrawable(Color.TRANSPARENT)
            return item
        }
    }

    /**
     * The constructor holds colors only; drawables are loaded from the view's context on each
     * call, so one painter can serve views from any screen.
     */
    class BaseMobViewPainter constructor(
        private val mobTextPrimaryColor: Int, private val mobTextSecondaryColor: Int,
        private val mobImageBackgroundColor: Int, private val mobParentBackgroundColor: Int,
        private val mobErrorTextColor: Int, private val mobTextColorListSecondaryWithSelected: ColorStateList,
        private val mobTextColorListPrimaryWithSelected: ColorStateList, private val mobParentBackgroundSelectedColor: Int,
        private val mobBackgroundFilter: Int, private val mobImageBGColorWithEnableState: Int,
        private val mobParentBackgroundEnableColor: Int

    ) {
        fun paintTextItemPrimary(item: TextView?) {
            item?.setTextColor(mobTextPrimaryColor)
            item?.background = ColorDrawable(Color.TRANSPARENT)
        }

        fun paintTextItemSecondaryWithSelected(item: TextView?) {
            item?.setTextColor(mobTextColorListSecondaryWithSelected)
            item?.background = ColorDrawable(Color.TRANSPARENT)
        }

        fun paintTextItemPrimaryWithSelected(item: TextView?) {
            item?.setTextColor(mobTextColorListPrimaryWithSelected)
            item?.background = ColorDrawable(Color.TRANSPARENT)
        }

        fun paintTextItemSecondary(item: TextView?) {
            item?.setTextColor(mobTextSecondaryColor)
            item?.background = ColorDrawable(Color.TRANSPARENT)
        }

        fun paintTextError(item: TextView?) {
            item?.setTextColor(mobErrorTextColor)
            item?.background = ColorDrawable(Color.TRANSPARENT)
        }

        fun paintImageView(item: View) {
            // `!!` throws a NullPointerException if the resource cannot be loaded. The tint uses
            // the image background color, not a parent color.
            var drawable = item.context.getDrawable(R.drawable.path_886)!!
            drawable.setTint(mobImageBackgroundColor)
            item.background = drawable
        }

        fun paintImageViewWithEnableState(item: View) {
            var drawable = item.context.getDrawable(R.drawable.list_item_image_backgroud)!!
            drawable.setTint(mobImageBackgroundColor)

            // The resource is loaded twice so the hovered entry and the default entry are separate
            // objects, each tinted on its own.
            var drawableHover = item.context.getDrawable(R.drawable.list_item_image_backgroud)!!
            drawableHover.setTint(mobImageBGColorWithEnableState)
            val listDrawable = StateListDrawable()

            // StateListDrawable picks the first entry whose states match, so the hovered entry
            // must come first. The empty state set matches anything and works as the fallback only
            // because it is added last.
            listDrawable.addState(intArrayOf(android.R.attr.state_hovered), drawableHover)
            listDrawable.addState(intArrayOf(), drawable)
            item.background = listDrawable
        }

        fun paintTextItemPrimaryWithSecondaryLikeSelected(item: TextView?) {
            // ColorStateList also uses the first matching spec. A hovered view gets the secondary
            // color, and every other state falls through to the empty spec and gets the primary
            // color.
            var textColors = ColorStateList(
                arrayOf(intArrayOf(android.R.attr.state_hovered), intArrayOf()),
                intArrayOf(mobTextSecondaryColor, mobTextPrimaryColor)
            )
            item?.setTextColor(textColors)
            item?.background = ColorDrawable(Color.TRANSPARENT)
        }

        fun paintDrawable(icon: Drawable) {
            // A single empty-state spec means the icon gets the secondary color in every state.
            var svgColors = ColorStateList(arrayOf(intArrayOf()), intArrayOf(mobTextSecondaryColor))
            DrawableCompat.setTintList(icon, svgColors)
        }

        fun paintDrawableWithPrimaryColors(icon: Drawable) {
            var svgColors = ColorStateList(arrayOf(intArrayOf()), intArrayOf(mobTextPrimaryColor))
            DrawableCompat.setTintList(icon, svgColors)
        }

        fun paintParentViewRoundedCorner(itemView: View) {
            // The view's background becomes the tinted shape resource; if the context is null,
            // `!!` throws.
            val drawable = itemView.context?.getDrawable(R.drawable.mobile_background_item_shape)!!
            drawable.setTint(mobParentBackgroundColor)
            itemView.background = drawable
        }

        fun paintParentViewRoundedCornerWithEnable(itemView: View) {
            val drawable = itemView.context?.getDrawable(R.drawable.mobile_item_list)!!
            drawable.setTint(mobParentBackgroundColor)

            val drawableSelected = itemView.context?.getDrawable(R.drawable.mobile_item_list)!!
            drawableSelected.setTint(mobParentBackgroundSelectedColor)
            val listDrawable = StateListDrawable()

            // The selected entry is added before the empty-state fallback, so selected views show
            // the selected tint. Otherwise the fallback would always win.
            listDrawable.addState(intArrayOf(android.R.attr.state_selected), drawableSelected)
            listDrawable.addState(intArrayOf(), drawable)
            itemView.background = listDrawable
        }

        fun paintParentViewRoundedCornerWith(itemView: View) {
            val drawable = itemView.context?.getDrawable(R.drawable.mobile_background_item_shape)!!
            drawable.setTint(mobParentBackgroundColor)
            itemView.background = drawable
        }

        /**
         * Neither drawable is tinted, so both show the colors defined in their resources.
         */
        fun paintParentViewRoundedCornerWithSelectedState(itemView: View) {
            val drawableDefault = itemView.context?.getDrawable(R.drawable.mobile_background_item_shape)!!

            val drawableSelected = itemView.context?.getDrawable(R.drawable.mobile_background_with_stroke)!!

            val listDrawable = StateListDrawable()

            listDrawable.addState(intArrayOf(android.R.attr.state_selected), drawableSelected)
            listDrawable.addState(intArrayOf(), drawableDefault)

            itemView.background = listDrawable
        }

        fun paintParentViewBottomRoundedCorner(itemView: View) {
            // Passes top=0 and bottom=20, so the top corners stay square and the bottom corners
            // get a 20-pixel radius.
            val drawable = getRoundedShapeForColor(mobParentBackgroundColor, 0f, 20f, 20f, 20f, 0f, 20f, 20f, 20f)
            itemView.background = drawable
        }

        fun paintSearchView(view: View) {
            val drawable = view.context?.getDrawable(R.drawable.search_background_shape_with_shadow)!!
            drawable.setTint(mobParentBackgroundColor)
            view.background = drawable
        }

        fun paintFullyRoundedBgView(view: View) {
            var drawable = view.context?.getDrawable(R.drawable.view_back_ground_fully_round_shape)!!
            // This is tinted with mobBackgroundFilter, not the parent background color that the
            // other shape methods use.
            drawable.setTint(mobBackgroundFilter)
            view.background = drawable
        }

        fun paintTopShapeViewForLibrary(view: View) {
            val drawable = view.context?.getDrawable(R.drawable.mobile_library_top_shape)!!
            drawable.setTint(mobParentBackgroundColor)
            view.background = drawable
        }

        fun mobLibPaintFiltersContainerShape(view: View) {
            // No tint is applied, so the resource's own colors and shadow show as defined.
            view.background = view.context?.getDrawable(R.drawable.list_item_with_shadow)
        }

        // Only the top and bottom radii are applied; the remaining radii are unused.
        private fun getRoundedShapeForColor(
            defaultColor: Int,
            top: Float,
            bottom: Float,
            left: Float,
            right: Float,
            oldTop: Float,
            oldBottom: Float,
            oldLeft: Float,
            oldRight: Float
        ): StateListDrawable {
            // A StateListDrawable with one empty-state entry draws the same shape in every state.
            val listDrawable = StateListDrawable()
            val drawableDefault = GradientDrawable()

            drawableDefault.shape = GradientDrawable.RECTANGLE

            // cornerRadii takes x/y pairs for top-left, top-right, bottom-right and bottom-left,
            // in pixels. The first four values round the top corners and the last four round the
            // bottom corners.
            drawableDefault.cornerRadii = floatArrayOf(top, top, top, top,
                bottom, bottom, bottom, bottom)

            drawableDefault.setColor(defaultColor)
            listDrawable.addState(intArrayOf(), drawableDefault)
            return listDrawable
        }

        /**
         * The cast throws a ClassCastException for views that are not AppCompatTextView. The
         * drawable goes in the end (right) slot at its intrinsic size, and the start, top and
         * bottom slots are cleared.
         */
        fun paintDrawableWithSelectedUnSelectedState(view: View, arrowUp: Drawable?, arrowDown: Drawable?) {
            (view as AppCompatTextView).setCompoundDrawablesWithIntrinsicBounds(null, null, getBackgroundListSelectedUnselectedDrawable(arrowUp, arrowDown), null)
        }

        fun paintBackGroundShapeViewForPlayer(backGroundShapeView: View?) {
            // A plain rectangle with square corners is created on each call. A null view makes the
            // call a no-op.
            val drawable = GradientDrawable()
            drawable.shape = GradientDrawable.RECTANGLE
            drawable.setColor(mobParentBackgroundColor)
            backGroundShapeView?.background = drawable
        }

        /**
         * A null icon fails at once with a NullPointerException. Selected icons get the primary
         * color; all other states get the secondary color through the empty-state fallback.
         */
        fun paintDrawableWithPrimaryColorsWithSelected(icon: Drawable?) {
            if (icon == null) {
                throw NullPointerException()
            }
            var svgColors = ColorStateList(arrayOf(intArrayOf(android.R.attr.state_selected), intArrayOf()), intArrayOf(mobTextPrimaryColor, mobTextSecondaryColor))
            DrawableCompat.setTintList(icon, svgColors)
        }

    }

}
