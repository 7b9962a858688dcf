// Stand-in for the app's log, written to android.util.Log.
package com.yy.mobile.util.log

import android.util.Log

object MLog {
    fun info(tag: String, msg: String) = Log.i(tag, msg)

    fun debug(tag: String, msg: String) = Log.d(tag, msg)
}
