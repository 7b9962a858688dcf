// Stand-in for the event-bus library: a bus that delivers on the poster's thread.
package com.yy.android.sniper.api.event

import io.reactivex.processors.PublishProcessor

interface EventBinder {
    fun bindEvent(target: Any)
    fun unBindEvent()
}

interface EventCompat {
    fun onEventBind()
    fun onEventUnBind()
}

object EventBus {
    private val events = PublishProcessor.create<Any>().toSerialized()

    fun post(event: Any) = events.onNext(event)

    fun <T> register(type: Class<T>) = events.ofType(type)
}
