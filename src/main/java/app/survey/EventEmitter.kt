/*
 * Keeps a set of observers and calls each one with every new value.
 */
package app.survey

import java.util.concurrent.CopyOnWriteArraySet

open class EventEmitter<T> {
    /**
     * Copy-on-write lets observers unsubscribe while being notified, and a duplicate observer is
     * stored only once.
     */
    @JvmField
    val observers: MutableSet<Observer<T>> = CopyOnWriteArraySet()

    fun notifyObservers(value: T) = observers.forEach { it.onChanged(value) }

    fun interface Observer<T> {
        fun onChanged(value: T)
    }
}

/** A value that tells its observers each time it is set. */
class LiveValue<T> @JvmOverloads constructor(@JvmField var value: T? = null) : EventEmitter<T?>() {
    fun set(newValue: T?) {
        // Assigned before notifying, so observers that read value see the new one.
        value = newValue
        notifyObservers(newValue)
    }
}
