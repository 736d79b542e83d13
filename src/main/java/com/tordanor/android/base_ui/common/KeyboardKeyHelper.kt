/*
 * Builds on-screen keyboard keys from inflated views: letter keys, a backspace key, a space key
 * and a vertical list of language choices. Every key gets an id so that nextFocus links can point
 * at it. makeBasicKeyboardKeys links each key to its left neighbour and closes the row into a
 * focus loop. The backspace and space builders splice themselves between the current last and
 * first children, so they must run after the row is filled. Language rows are recorded in langsMap
 * by view id, so a click handler can look up the language code.
 */
package com.tordanor.android.base_ui.common

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.get
import com.google.android.flexbox.FlexboxLayout
import com.tordanor.android.base_ui.R
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import java.util.Locale

/**
 * Positions are treated as container child indices, so the container should be empty on entry. The
 * key whose position equals lastKeyNeedNextFocusRight wraps to the first key. Example: three letters with
 * lastKeyNeedNextFocusRight 2 give 0↔1↔2, right from 2 goes to 0 and left from 0 goes to 2. If lastKeyNeedNextFocusRight is
 * outside alphanumericArray.indices, no wrap is made. With a null container, keys are built but neither added
 * nor linked.
 */
fun makeBasicKeyboardKeys(
        alphanumericArray: List<String>,
        container: ViewGroup?,
        keyListener: View.OnKeyListener?,
        lastKeyNeedNextFocusRight: Int,
        context: Context,
        clickListener: View.OnClickListener?,
        keyPagePainter: ViewsFabric.BaseStbViewPainter?,
        clickLongListener: View.OnLongClickListener?,
        layout: Int
) {
    for (position in alphanumericArray.indices) {
        val textView: AppCompatTextView = setUpTextView(alphanumericArray[position], container, context, keyPagePainter, layout)
        textView.setOnKeyListener(keyListener)
        textView.setOnLongClickListener(clickLongListener)
        textView.setOnClickListener(clickListener)

        // The key is added before routing so that childCount includes it and the previous key sits
        // at position - 1.
        container?.addView(textView)
        container?.let { setUpFocusRoute(textView, it, position, lastKeyNeedNextFocusRight) }
    }
}

private fun setUpTextView(value: String,
                          parent: ViewGroup?,
                          context: Context,
                          painter: ViewsFabric.BaseStbViewPainter?,
                          layoutId: Int)
        : AppCompatTextView {
    // Parent is used only for layout params. The replacement at layoutParams below then sets plain
    // WRAP_CONTENT params.
    val textView = LayoutInflater.from(context).inflate(layoutId, parent, false) as AppCompatTextView
    // The key needs a unique id because focus links refer to views by id.
    textView.id = View.generateViewId()
    val layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT)
    // setTextAppearance(int) exists from API 23; older devices use the overload that takes a
    // Context.
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
        textView.setTextAppearance(R.style.TextKeyboardGuideline30_323D47)
    } else {
        textView.setTextAppearance(context, R.style.TextKeyboardGuideline30_323D47)
    }
    // The painter runs after the style, so the style does not overwrite what the painter sets.
    painter?.paintTextColorFocusUnfocusSelectedMainInButtonsInButtons(textView)
    textView.layoutParams = layoutParams
    // Uppercasing follows the device locale, so a Turkish locale turns "i" into "İ".
    textView.text = value.uppercase(Locale.getDefault())
    textView.includeFontPadding = false
    textView.isFocusable = true
    textView.isFocusableInTouchMode = true

    return textView as AppCompatTextView
}

// Links the key with its left neighbour and wraps focus from the key at lastIndex back to the first key
private fun setUpFocusRoute(view: AppCompatTextView,
                            container: ViewGroup, position: Int,
                            lastIndex: Int) {
    if (container.childCount > 1) {

        if (position > 0) {
            // The previous key is known to exist here, because this key was added right after it.
            val prevView: View = container.getChildAt(position - 1)!!
            prevView.nextFocusRightId = view.id
            view.nextFocusLeftId = prevView.id
        }

        // Closing the loop overwrites the first key's self-link that the single-child branch set.
        if (position == lastIndex) {
            val fistLetter: View = container[0]
            view.nextFocusRightId = fistLetter.id
            fistLetter.nextFocusLeftId = view.id
        }
    } else {
        // Only the first key reaches this branch, and it links left and right to itself until
        // later keys relink it.
        view.nextFocusLeftId = view.id
        view.nextFocusRightId = view.id
    }
}


/**
 * The container must already hold keys, or the getChildAt calls throw. The key is inserted into
 * the focus loop between the old last and first children.
 */
fun makeKeyboardBackspaceKey(container: ViewGroup,
                             context: Context,
                             eventClickListener: View.OnClickListener?,
                             eventKeyListener: View.OnKeyListener) {
    val imageButton = LayoutInflater.from(context).inflate(R.layout.tv_key_backstage_item, container, false) as AppCompatImageButton

    // The id is a fixed resource id rather than a generated one, so handlers can recognise this
    // key by R.id.
    imageButton.id = R.id.stb_keyboard_backspace_view

    val layoutParams = FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT)
    layoutParams.setMargins(0, 0, context.resources.getDimensionPixelSize(R.dimen.stb_50px_dp), 0)
    imageButton.layoutParams = layoutParams
    imageButton.isFocusable = true
    imageButton.isFocusableInTouchMode = true

    val lastChild: View = container.getChildAt(container.childCount - 1)!!
    imageButton.nextFocusLeftId = lastChild.id

    val firstChild: View = container.getChildAt(0)!!
    imageButton.nextFocusRightId = firstChild.id


    lastChild.nextFocusRightId = imageButton.id
    firstChild.nextFocusLeftId = imageButton.id
    imageButton.adjustViewBounds = true

    imageButton.setOnClickListener(eventClickListener)
    imageButton.setOnKeyListener(eventKeyListener)

    // The key is added last and becomes the new last child, so a later spacebar call splices in
    // after it.
    container.addView(imageButton)
}

/**
 * Reuses the letter-key setup, so the space label is styled and uppercased like the letters. Long
 * click is turned off, and the key joins the loop the same way as backspace.
 */
fun makeKeyboardSpacebarKey(
        container: ViewGroup,
        context: Context,
        eventClickListener: View.OnClickListener?,
        eventKeyListener: View.OnKeyListener,
        keyPagePainter: ViewsFabric.BaseStbViewPainter?,
        layout: Int
) {
    val spaceKey = context.getString(R.string.stb_keyboard_space)
    val spaceKeyView: AppCompatTextView = setUpTextView(spaceKey, container, context, keyPagePainter, layout)
    spaceKeyView.setOnKeyListener(eventKeyListener)
    spaceKeyView.setOnLongClickListener(null)
    spaceKeyView.setOnClickListener(eventClickListener)

    val lastChild: View = container.getChildAt(container.childCount - 1)!!
    spaceKeyView.nextFocusLeftId = lastChild.id

    val firstChild: View = container.getChildAt(0)!!
    spaceKeyView.nextFocusRightId = firstChild.id

    lastChild.nextFocusRightId = spaceKeyView.id
    firstChild.nextFocusLeftId = spaceKeyView.id

    container.addView(spaceKeyView)
}

/**
 * Styles an existing TextAndImage_ver2 as the language toggle, with the language shown uppercased
 * and a selector icon on the left.
 */
fun setUpLangKeyboardKey(
        view: TextAndImage_ver2,
        viewContext: Context,
        onClickListener: View.OnClickListener?,
        language: String,
        painter: ViewsFabric.BaseStbViewPainter?
) {
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
        view.mTextView?.setTextAppearance(R.style.TextKeyboardGuideline30_323D47)
    } else {
        view.mTextView?.setTextAppearance(viewContext, R.style.TextKeyboardGuideline30_323D47)
    }

    view.setMarginBeetweenTextAndLeftImage(viewContext.resources.getDimensionPixelOffset(R.dimen.stb_16px_dp))

    painter?.paintTextColorHoveredDefaultActivatedAccentInButtons(view.mTextView)
    view.setNeedOverrideSelectedLogic(true)
    view.setText(language.uppercase(Locale.getDefault()))

    view.setLeftImage(viewContext.getDrawable(R.drawable.atb_ic_lang_selector))
    view.also { it.setOnClickListener(onClickListener) }
}

/**
 * Each row is labelled with the display name followed by the uppercased code, for example
 * "English(EN)". Rows are added in list order.
 */
fun makeLangContainerViews(list: List<Locale>,
                           container: ViewGroup?,
                           keyListener: View.OnKeyListener?,
                           alphabetSize: Int,
                           context: Context,
                           onClickListener: View.OnClickListener?,
                           painter: ViewsFabric.BaseStbViewPainter?,
                           onLongClickListener: View.OnLongClickListener?,
                           layoutId: Int,
                           langsMap: MutableMap<Int, String>,
                           selectedLang: String
) {
    for (position in list.indices) {
        val locale = list[position]
        val textView: TextAndImage_ver2 = setUpLangTextView(
                "${locale.displayName}(${locale.language.uppercase(Locale.getDefault())})",
                container,
                context,
                painter,
                layoutId,
                position == 0,
                alphabetSize == position)

        // The comparison uses only the language code, such as "en", so region variants of one
        // language all get the check mark.
        if (selectedLang == locale.language) textView.setRightImage(context.getDrawable(R.drawable.atb_ic_check_keyboard_selector))

        // Entries are only added here, keyed by freshly generated ids; old entries stay unless the
        // caller clears the map.
        langsMap[textView.id] = locale.language

        textView.setOnKeyListener(keyListener)
        textView.setOnLongClickListener(onLongClickListener)
        textView.setOnClickListener(onClickListener)
        // Left and right point to the row itself, so horizontal moves never leave the list.
        textView.nextFocusLeftId = textView.id
        textView.nextFocusRightId = textView.id
        // The row at position alphabetSize blocks moving down, which makes it the bottom stop.
        if (position == alphabetSize) textView.nextFocusDownId = textView.id
        container?.addView(textView)
    }
}

/**
 * Every row gets 10px side margins; the first row adds a top margin and the end row adds a bottom
 * margin. When one row is both first and end, the first branch wins and the bottom margin is lost.
 */
private fun setUpLangTextView(value: String,
                              parent: ViewGroup?,
                              context: Context,
                              painter: ViewsFabric.BaseStbViewPainter?,
                              layoutId: Int,
                              isFirstView: Boolean,
                              isEndView: Boolean
)
        : TextAndImage_ver2 {
    val langView = LayoutInflater.from(context).inflate(layoutId, parent, false) as TextAndImage_ver2
    langView.id = View.generateViewId()
    val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT)
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
        langView.mTextView?.setTextAppearance(R.style.TextKeyboardGuideline30_323D47)
    } else {
        langView.mTextView?.setTextAppearance(context, R.style.TextKeyboardGuideline30_323D47)
    }

    if (isFirstView) {
        layoutParams.setMargins(
                context.resources.getDimensionPixelOffset(R.dimen.stb_10px_dp),
                context.resources.getDimensionPixelOffset(R.dimen.stb_10px_dp),
                context.resources.getDimensionPixelOffset(R.dimen.stb_10px_dp),
                0
        )
    } else if (isEndView) {
        layoutParams.setMargins(
                context.resources.getDimensionPixelOffset(R.dimen.stb_10px_dp),
                0,
                context.resources.getDimensionPixelOffset(R.dimen.stb_10px_dp),
                context.resources.getDimensionPixelOffset(R.dimen.stb_10px_dp),
        )
    } else {
        layoutParams.setMargins(
                context.resources.getDimensionPixelOffset(R.dimen.stb_10px_dp),
                0,
                context.resources.getDimensionPixelOffset(R.dimen.stb_10px_dp),
                0
        )
    }
    painter?.paintTextColorHoveredDefaultActivatedAccentInButtons(langView.mTextView)

    langView.setAlign(Gravity.START, Gravity.END, true)
    langView.layoutParams = layoutParams
    langView.setMarginBeetweenTextAndLeftImage()

    langView.setText(value)
    langView.mTextView?.includeFontPadding = false

    langView.isFocusable = true
    langView.isFocusableInTouchMode = true

    return langView as TextAndImage_ver2
}
