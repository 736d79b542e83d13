/*
 * View helpers that show or hide the soft keyboard through InputMethodManager and find siblings in
 * the same parent ViewGroup, either by adjacent child index or by scanning for the nearest
 * focusable, visible sibling above or below.
 */
package com.tordanor.android.base_ui.utils

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager

fun View.hideKeyBoard() {
   val inputMethodManager = this.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
   inputMethodManager.hideSoftInputFromWindow(windowToken, 0)
}

fun View.showKeyBoard() {
   val inputMethodManager = this.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
   inputMethodManager.showSoftInput(this, InputMethodManager.SHOW_FORCED)
}

fun View.getNextView(): View? {
   // The parent is cast to ViewGroup, so a view whose parent is not a ViewGroup throws.
   val parent = this.parent as ViewGroup
   val indexOfChild = parent.indexOfChild(this)
   val count = parent.childCount
   // A following child exists only when count exceeds index + 1; e.g. index 2 of 4 children
   // returns child 3, index 3 returns null.
   if (count > indexOfChild + 1) {
      return parent.getChildAt(indexOfChild + 1)
   }
   return null
}

fun View.getPreviousView(): View? {
   val parent = this.parent as ViewGroup
   val indexOfChild = parent.indexOfChild(this)
   if (indexOfChild - 1 >= 0) {
      return parent.getChildAt(indexOfChild - 1)
   }
   return null
}

fun View.getViewByDirection(direction: Int, isViewForScrolling: Boolean): View? {
   val parent = this.parent as ViewGroup
   val indexOfChild = parent.indexOfChild(this)
   var resultView: View? = null
   when (direction) {
      View.FOCUS_UP                                     -> {
         // Walks backwards from the view's index; the first sibling above in the same left column
         // that is focusable and visible wins, and setting i to 0 ends the loop.
         var i = indexOfChild
         while (i != 0) {
            i--
            val tempView = parent.getChildAt(i)
            if (tempView.top < this.top && tempView.left == this.left
               && tempView.isFocusable && tempView.visibility == View.VISIBLE) {

               // When the match is at index 1 and scrolling is requested, a visible but
               // non-focusable view at index 0 is returned instead of the match.
               resultView = if (i == 1 && isViewForScrolling) {
                  val previousView = tempView.getPreviousView()
                  if (previousView != null && !previousView.isFocusable
                     && previousView.visibility == View.VISIBLE) {
                     previousView
                  } else tempView
               } else tempView
               i = 0
            }
         }

         // If no sibling shares the left column, the backward scan repeats without the alignment
         // check.
         if (resultView == null) {
            var j = indexOfChild
            while (j != 0) {
               j--
               val tempView = parent.getChildAt(j)
               if (tempView.top < this.top && tempView.isFocusable && tempView.visibility == View.VISIBLE) {
                  resultView = tempView
                  j = 0
               }
            }
         }
      }
      View.FOCUS_DOWN                                   -> {
         // count is the last child index; the same two passes run forward, comparing bottom edges
         // instead of tops.
         val count = parent.childCount - 1
         var k = indexOfChild
         while (k != count) {
            k++
            val tempView = parent.getChildAt(k)
            if (tempView.bottom > this.bottom && tempView.left == this.left
               && tempView.isFocusable && tempView.visibility == View.VISIBLE) {
               resultView = tempView
               k = count
            }
         }

         if (resultView == null) {
            var k2 = indexOfChild
            while (k2 != count) {
               k2++
               val tempView = parent.getChildAt(k2)
               if (tempView.bottom > this.bottom &&
                  tempView.isFocusable && tempView.visibility == View.VISIBLE) {
                  resultView = tempView
                  k2 = count

               }
            }
         }
      }
      else                                              -> {
      }
   }
   // Directions other than up and down leave the result null.
   return resultView
}

fun View.getDistance(start: Int, end: Int): Int {
   return Math.abs(start - end)
}

/*
 * Plain-call forms of the two keyboard extensions above, as some screens call them. The JVM names
 * keep them apart from the extensions.
 */
@JvmName("hideKeyBoardOf")
fun hideKeyBoard(view: View) = view.hideKeyBoard()

@JvmName("showKeyBoardOf")
fun showKeyBoard(view: View) = view.showKeyBoard()
