/*
 * Holds a fixed table from application id to pid strings, filled once when the object is first
 * used. It reports whether a pid is listed for a given app.
 */
package com.tordanor.android.base_core

object PidBlackList {
    private val blackMap: HashMap<String, Array<String>> = HashMap<String, Array<String>>()


    /**
     * The three ids share the same entries, but each one gets its own array.
     */
    init {
        val norago = arrayOf("455",
                "836",
                "465",
                "416",
                "446",
                "212")
        blackMap["com.norago.android"] = norago


        val isggo = arrayOf("455",
                "836",
                "465",
                "416",
                "446",
                "212")
        blackMap["com.isggo.android"] = isggo


        val xplay = arrayOf("455",
                "836",
                "465",
                "416",
                "446",
                "212")
        blackMap["com.xplay.android"] = xplay
    }


    /**
     * An app that is not in the table never blocks any pid, and pids must match the string
     * exactly.
     */
    fun isPidInBlackList(appId: String, pid: String): Boolean {
        return if (blackMap.containsKey(appId)) {
            blackMap[appId]?.contains(pid) ?: false
        } else {
            false
        }
    }

}
