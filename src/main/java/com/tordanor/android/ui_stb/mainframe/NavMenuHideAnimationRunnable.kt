/*
 * Slides the navigation menu up by its own height and hands completion to
 * NavMenuHideAnimatorListener, which hides the menu and rebuilds the UI.
 */
package com.tordanor.android.ui_stb.mainframe

import android.animation.ObjectAnimator
import com.tordanor.android.base_core.domain.main_frame.MainFrameModel

internal class NavMenuHideAnimationRunnable(val activity: StbSingleActivity, val mainFrame: MainFrameModel) : Runnable {

    override fun run() {
        // Cancelling any running menu animation first keeps two animators from driving
        // translationY at once.
        activity.yTranslationNavigationMenuExecutingAnimator?.cancel()

        // A menu 120 px tall gives -120, moving it fully above its top edge.
        val newTranslationY = 0F - (activity.navMenu?.height ?: 0)

        val animator = ObjectAnimator.ofFloat(activity.navMenu!!, "translationY", newTranslationY)
        animator.setDuration(activity.navigationMenuAnimationDuration)
        activity.isNavigationAnimationExecuting = true
        animator.start()

        activity.yTranslationNavigationMenuExecutingAnimator = animator
        animator.addListener(NavMenuHideAnimatorListener(activity, mainFrame, newTranslationY))

        activity.navMenu?.clearFocus()
    }

}
