/*
 * A MutableLiveData whose each value reaches the observers once: a value set or posted is handed on
 * to the next observer call and then consumed, so re-attaching an observer (after a configuration
 * change or returning to a screen) does not replay an old event such as "play this URL".
 */
package com.tordanor.android.base_ui

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import java.util.concurrent.atomic.AtomicBoolean

open class SingleLiveData<T> : MutableLiveData<T>() {

    private val pending = AtomicBoolean(false)


    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        super.observe(owner) { value ->
            if (pending.compareAndSet(true, false)) {
                observer.onChanged(value)
            }
        }
    }


    override fun setValue(value: T?) {
        pending.set(true)
        super.setValue(value)
    }
}
