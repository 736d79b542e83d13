/*
 * Sets the contract for presenters that show an error screen from a DataResult.
 */
package com.tordanor.android.base_core.domain

interface BasePresenter {

    fun showErrorScreen(data: DataResult<*>)
}
