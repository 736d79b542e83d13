/*
 * Tells DiffUtil that two movies are the same item when their ids match, and that a row needs
 * rebinding when the movies are not equal.
 */
package com.tordanor.android.vod_ui.presentation.stb.movies.details

import androidx.recyclerview.widget.DiffUtil

import com.tordanor.android.vod_core.movies.entity.Movie

val movieDiffCallback: DiffUtil.ItemCallback<Movie> = object : DiffUtil.ItemCallback<Movie>() {
    override fun areItemsTheSame(oldItem: Movie, newItem: Movie): Boolean {
        return oldItem.id == newItem.id
    }

    override fun areContentsTheSame(oldItem: Movie, newItem: Movie): Boolean {
        return oldItem == newItem
    }
}
