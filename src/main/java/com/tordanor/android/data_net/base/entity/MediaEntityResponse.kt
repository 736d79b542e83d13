/*
 * Marks the Gson models of playable VOD items: movies, TV shows, seasons and episodes.
 */
package com.tordanor.android.data_net.base.entity

interface MediaEntityResponse
