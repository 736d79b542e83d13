/*
 * Carries an optional date range and the required list of channel EPG ids.
 */
package com.tordanor.android.data_net.epg

data class EpgRequest(
        private var fromDate: String? = null,

        private var toDate: String? = null,

        private var channelEpgIds: List<String>
)
