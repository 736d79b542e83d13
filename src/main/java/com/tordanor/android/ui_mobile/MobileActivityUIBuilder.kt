/*
 * Extension giving MobileSingleActivity its main background resource ID from its view fabric.
 */
package com.tordanor.android.ui_mobile

fun MobileSingleActivity.getActivityBgResourceId() = viewFabric.getMainBgResID()
