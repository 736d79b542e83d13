/*
 * Implemented by the STB activity: hands screens its main-frame presenter.
 */
package com.tordanor.android.base_ui.main_frame

interface MainFramePresenterOwner {
    fun getMainFramePresenter(): MainFramePresenter
}
