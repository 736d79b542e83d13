/*
 * Posts the current wall-clock time to LiveData at construction and then every TIMER_INTERVAL
 * milliseconds, from a Timer background thread.
 */
package com.tordanor.android.base_ui

import androidx.lifecycle.MutableLiveData

import java.util.Timer
import java.util.TimerTask

class GlobalTimer {
    var TIMER_INTERVAL: Long = 60 * 1000 // 60 seconds

    data class TimeEvent(val long: Long)

    val timerLiveData: MutableLiveData<TimeEvent> = MutableLiveData()
    val timer = Timer()

    var timeEventTask: GlobalTimeTask = GlobalTimeTask()

    /**
     * Runs after the properties above are set. TIMER_INTERVAL is read only here, so changing it
     * later keeps the original period.
     */
    init {
        timer.schedule(timeEventTask, 0L, TIMER_INTERVAL)
    }

    fun provideTimerObserver(): MutableLiveData<TimeEvent> = timerLiveData

    inner class GlobalTimeTask : TimerTask() {
        override fun run() {
            timerLiveData.postValue(TimeEvent(System.currentTimeMillis()))
        }
    }
}
