/*
 * Contract for something that can occupy a curtain level. Defaults are the TOP level, always
 * playable, priority 1 and ten seconds at most. compareTo orders by ascending priority: priority 1
 * against 3 gives -2. Requests go to the activity's master, and nothing happens if the activity is
 * null or has no master.
 */
package com.yy.mobile.ui.curtain

import android.support.v4.app.FragmentActivity
import android.widget.FrameLayout

interface ICurtainPlay : Comparable<ICurtainPlay> {

    fun name(): String

    fun playOnLevelNumber(): PlayLevel {
        return PlayLevel.TOP
    }

    fun canPlay(): Boolean {
        return true
    }

    fun prePlay() {

    }

    fun startPlay(container: FrameLayout)

    fun endPlay() {

    }

    fun endPlayWithInvisible() {

    }

    fun endPlayWithError() {

    }

    fun endPlayWithCanNotPlay() {

    }

    fun endPlayWithPlayDurationOfTimeOut() {

    }

    fun getPriority(): Int {
        return 1
    }

    override fun compareTo(other: ICurtainPlay): Int {
        return this.getPriority() - other.getPriority()
    }

    fun requestSelfPlay(activity: FragmentActivity?) {
        CurtainPlayMaster.get(activity)?.requestPlay(this)
    }

    fun requestSelfPlayEnd(activity: FragmentActivity?) {
        CurtainPlayMaster.get(activity)?.requestPlayEnd(this)
    }

    fun maxPlayTime(): Int {
        return 10
    }

    fun isWeakReference(): Boolean {
        return true
    }


    /**
     * The level numbers serve as keys in the master's timeout map.
     */
    enum class PlayLevel(val level: Int) {
        TOP(1),
        MIDDLE(2),
        BOTTOM(3)
    }
}
