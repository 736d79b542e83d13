/*
 * Implements the presenter's global library screen callback with a body that ignores every model
 * it is given.
 */
package com.tordanor.android.library_ui.presentation.mobile

import com.tordanor.android.library_core.LibraryModel
import com.tordanor.android.library_ui.presenter.LibraryPresenterImpl

internal class OnChangeGlobalLibraryScreenListener : LibraryPresenterImpl.OnChangeGlobalLibraryScreen {
    override fun onChangeGlobalLibraryScreen(libraryModel: LibraryModel) = Unit
}
