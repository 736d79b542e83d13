/*
 * Builds the ordered list of home-page row models from a map of row type to entities, and defines
 * the divisors the row adapter uses to size item views from the window size. Only types listed in
 * rowTypes are kept, in that list's order.
 */
package com.tordanor.android.ui_mobile.main.rows

import com.tordanor.android.base_core.domain.BaseNameEntity
import com.tordanor.android.base_core.domain.MainPageRowType

/**
 * Window width is divided by these: at 1080 px wide, 1.5 gives 720 px per item on phones and 3.5
 * gives 308 px otherwise.
 */
val TYPE_TV_RECENTLY_WIDTH_SCREEN_RATION_PORTRAIT = 1.5f
val TYPE_TV_RECENTLY_WIDTH_SCREEN_RATION_LANDSCAPE = 3.5f

val TYPE_TV_SHOW_RECENTLY_UPDATED_WIDTH_SCREEN_RATION_PORTRAIT = 1.18f
val TYPE_TV_SHOW_RECENTLY_UPDATED_WIDTH_SCREEN_RATION_LANDSCAPE = 3.18f

val TYPE_VOD_HEIGHT_RATION_PORTRAIT = 4.9f
val TYPE_VOD_HEIGHT_RATION_LANDSCAPE = 3.9f

val TYPE_TV_RECENTLY_OBJECT = 1
val TYPE_EMPTY_OBJECT = 2
val TYPE_CATCHUP_RECENTLY_OBJECT = 3
val TYPE_TV_SHOW_RECENTLY_UPDATED_OBJECT = 4
val TYPE_VOD_OBJECT = 5

/**
 * A row type absent from the map produces no model, map keys outside rowTypes are dropped, and an
 * empty map yields an empty list.
 */
fun transformToAdapterModel(data: Map<MainPageRowType, List<BaseNameEntity>>): List<MobileMainRowsDataModel> {
    val result = ArrayList<MobileMainRowsDataModel>()
    rowTypes.forEach { type ->
        val entities = data[type]
        entities?.let {
            result.add(
                MobileMainRowsDataModel(
                    type = type,
                    children = entities
                )
            )
        }
    }

    return result
}

val rowTypes = listOf(
    MainPageRowType.TV_SHOW_RECENTLY_UPDATED,
    MainPageRowType.TV_RECENTLY_WATCHED,
    MainPageRowType.VOD_CONTINUE_WATCHING,
    MainPageRowType.CATCHUPS_RECENTLY_WATCHED,
    MainPageRowType.MOVIES_FAVORITE,
    MainPageRowType.TV_SHOW_FAVORITE,
    MainPageRowType.MOVIES_LAST_ADDED,
    MainPageRowType.TV_SHOW_LAST_ADDED,
    MainPageRowType.MOVIES_WATCHED
)
