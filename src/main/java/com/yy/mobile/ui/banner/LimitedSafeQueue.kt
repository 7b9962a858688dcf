/*
 * A bounded FIFO where offer appends and then, once size passes limit, polls the head. With limit
 * 100, the 101st offer leaves 100 elements. Every member locks the same instance.
 */
package com.yy.mobile.ui.banner

import java.util.LinkedList

// Thread-safe; offering beyond the limit drops the oldest.
class LimitedSafeQueue<E>(private val limit: Int) {
    private val queue = LinkedList<E>()

    val size: Int
        get() = synchronized(this) { queue.size }

    @Synchronized
    fun offer(element: E) = queue.offer(element).also { if (queue.size > limit) queue.poll() }

    @Synchronized
    fun poll(): E? = queue.poll()
}
