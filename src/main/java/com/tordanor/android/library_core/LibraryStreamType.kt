/*
 * Library stream kinds; paramValue equals the constant name, TV or VOD.
 */
package com.tordanor.android.library_core

enum class LibraryStreamType(var paramValue: String) :
    FilterParam {
    TV("TV"),
    VOD("VOD");
}
