/*
 * Provides a selectable theme tile for the settings theme picker. It reads an image resource and a
 * header string from XML attributes at construction, but inflates and binds its child views only
 * when initView is called. Until then the child views are null, so the null-safe calls in
 * setSelected and onFocusChanged change nothing visible. Selection shows or hides a check mark,
 * and focus is passed to the image as its hovered state.
 */
package com.tordanor.android.settings_ui.presentation.stb

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.tordanor.android.base_ui.common.glidemodule.GlideApp
import com.tordanor.android.base_ui.utils.getColorFromAttr
import com.tordanor.android.settings_ui.R

class StbSettingsThemeViewItem : ConstraintLayout {
    private var themeName: AppCompatTextView? = null
    private var image: AppCompatImageView? = null
    private var checkImage: AppCompatImageView? = null

    private var imageId: Int? = null
    private var headerText: String? = null

    /**
     * This constructor reads no attributes, so imageId and headerText stay null and the header
     * later shows "".
     */
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initRes(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initRes(context, attrs)
    }

    private fun initRes(context: Context?, attrs: AttributeSet?) {
        val typedArray = context?.obtainStyledAttributes(
            attrs,
            R.styleable.StbSettingsThemeViewItem
        )
        // If the attribute is missing, the image falls back to no_tv_logo.
        imageId = typedArray?.getResourceId(
            R.styleable.StbSettingsThemeViewItem_theme_image_view_item,
            R.drawable.no_tv_logo
        )
        headerText = typedArray?.getString(R.styleable.StbSettingsThemeViewItem_theme_header_string)
        // The TypedArray is recycled once both values are copied into fields. It is null only when
        // context is null.
        typedArray?.recycle()
    }

    /**
     * Must be called after construction before the tile shows any content.
     */
    fun initView() {
        init()
    }

    private fun init() {
        val inflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // attachToRoot is true, so the returned view is this layout and the lookups below search
        // the inflated children.
        val view = inflater.inflate(R.layout.stb_settings_theme_selection_item, this, true)
        themeName = view.findViewById(R.id.stb_settings_theme_item_name)
        image = view.findViewById(R.id.stb_settings_themes_selection_item_image)
        checkImage = view.findViewById(R.id.stb_settings_theme_item_check_image)
        // The image is loaded through Glide with rounded corners, using the
        // tv_list_card_view_radius_15 dimension as the radius.
        image!!.apply {
            GlideApp.with(this)
                .load(imageId)
                .apply(RequestOptions.bitmapTransform(RoundedCorners(context.resources.getDimensionPixelSize(R.dimen.tv_list_card_view_radius_15))))
                .into(this)
        }
        setUpHeader(headerText ?: "")
    }

    private fun setUpHeader(headerString: String) {
        themeName?.setTextColor(
            context.getColorFromAttr(
                com.tordanor.android.base_ui.R.attr.tv_theme_main_text_color
            )
        )
        themeName?.text = headerString
        // The check mark starts hidden. Only setSelected shows it.
        checkImage?.visibility = View.INVISIBLE
    }


    /**
     * The check mark follows the selected flag. Before initView it is null, so only the view's own
     * selected state changes.
     */
    override fun setSelected(selected: Boolean) {
        checkImage?.visibility = if (selected) View.VISIBLE else View.INVISIBLE
        super.setSelected(selected)
    }


    override fun onFocusChanged(
        gainFocus: Boolean,
        direction: Int,
        previouslyFocusedRect: Rect?
    ) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect)
        // The image's hovered state mirrors focus, so the image can restyle itself for the focused
        // tile.
        image?.isHovered = gainFocus
    }
}
