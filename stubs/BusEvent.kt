// Stand-in for the event-bus library's handler annotation.
package com.yy.android.sniper.annotation.inject

annotation class BusEvent(val sync: Boolean = false)
