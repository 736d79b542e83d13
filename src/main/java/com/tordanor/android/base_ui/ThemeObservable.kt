/*
 * Holds the current app theme in a single LiveData seeded with an initial value.
 */
package com.tordanor.android.base_ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.tordanor.android.base_core.domain.AppTheme

class ThemeObservable(initAppTheme: AppTheme) {
    val themeDataForObserve: LiveData<AppTheme> @JvmName("themeDataForObserveProperty") get() = themeLiveData
    val themeDataForPost: MutableLiveData<AppTheme> @JvmName("themeDataForPostProperty") get() = themeLiveData

    /**
     * Getter forms of the two properties, as some screens call them.
     */
    fun getThemeDataForObserve(): LiveData<AppTheme> = themeLiveData
    fun getThemeDataForPost(): MutableLiveData<AppTheme> = themeLiveData
    /**
     * The same object backs both getters: one read-only for observers, one mutable for posting.
     */
    private val themeLiveData = MutableLiveData<AppTheme>()

    init {
        themeLiveData.value = initAppTheme
    }
}
