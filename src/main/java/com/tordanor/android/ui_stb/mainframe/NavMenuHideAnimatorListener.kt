/*
 * Finishes the menu-hide animation: a normal end hides the menu, notifies the outside event
 * manager and rebuilds the UI for the given frame, while a cancel only clears the busy flag and
 * detaches the listener.
 */
package com.tordanor.android.ui_stb.mainframe

import android.animation.Animator
import android.view.View
import com.tordanor.android.base_core.domain.main_frame.MainFrameModel

class NavMenuHideAnimatorListener(val activity: StbSingleActivity, val mainFrame: MainFrameModel, val newTranslationY: Float) : Animator.AnimatorListener {

    override fun onAnimationRepeat(animation: Animator?) {
        activity.isNavigationAnimationExecuting = true
    }

    override fun onAnimationEnd(animation: Animator?) {
        activity.navMenu?.visibility = View.INVISIBLE
        activity.outSideEventManager?.onNavigationMenuIsHided()
        activity.rebuildStbActivityUI(mainFrame)

        activity.navMenu?.translationY = newTranslationY
        activity.isNavigationAnimationExecuting = false
        // Only a still-current animator is cleared, so one started meanwhile stays tracked.
        if (activity.yTranslationNavigationMenuExecutingAnimator === animation) {
            activity.yTranslationNavigationMenuExecutingAnimator = null
        }
    }

    override fun onAnimationCancel(animation: Animator?) {
        activity.isNavigationAnimationExecuting = false
        // Detaching here keeps this listener's end handling, which hides the menu and rebuilds the
        // UI, from running for a cancelled animation.
        animation?.removeListener(this)
        if (activity.yTranslationNavigationMenuExecutingAnimator === animation) {
            activity.yTranslationNavigationMenuExecutingAnimator = null
        }
    }

    override fun onAnimationStart(animation: Animator?) {
        activity.isNavigationAnimationExecuting = true
    }

}
