/*
 * Schedules curtain plays level by level. Requests wait in a list, each level runs at most one
 * play, and ending that play starts the next waiting one on the same level. The activity's master
 * tracks the curtain's visibility from its lifecycle, and on destroy it drops the waiting plays
 * and disposes every timeout. A start is delivered on the main thread, and any exception from it
 * reaches startFailed, which reports the error and ends the play so the level moves on.
 */
package com.yy.mobile.ui.curtain

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Observer
import android.arch.lifecycle.OnLifecycleEvent
import android.support.v4.app.FragmentActivity

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

import java.util.WeakHashMap
import java.util.concurrent.ConcurrentHashMap

// Called from the main and the timeout's io thread, so it holds its lock.
class CurtainPlayMaster private constructor() : LifecycleObserver {

    companion object {
        /**
         * The master holds no reference to its activity, so the weak key can let it go. A null
         * activity gives null.
         */
        private val masters = WeakHashMap<FragmentActivity, CurtainPlayMaster>()

        @Synchronized
        fun get(activity: FragmentActivity?) = activity?.let { masters.getOrPut(it) { CurtainPlayMaster() } }
    }

    val currentPlay = object : MutableLiveData<ICurtainPlay>() {
        // LiveData stops dispatching for good once an observer throws: catch a start that throws.
        override fun observe(owner: LifecycleOwner, observer: Observer<ICurtainPlay>) = super.observe(owner, Observer {
            // Only Exception is caught. startFailed then ends the play through requestPlayEnd, so
            // the next waiting play gets its turn.
            try { observer.onChanged(it) } catch (e: Exception) { startFailed(it!!) }
        })
    }
    /**
     * Keyed by the level's number, so each level has at most one timeout. requestPlayEnd and
     * destroy dispose the entries they remove.
     */
    val timeOutDisposableMap: MutableMap<Int, Disposable> = ConcurrentHashMap()
    private val waitingPlays = ArrayList<ICurtainPlay>()
    /**
     * Levels are independent. For example, a TOP play and a MIDDLE play run at the same time.
     */
    private val runningPlays = HashMap<ICurtainPlay.PlayLevel, ICurtainPlay>()
    private var visible = false

    @Synchronized
    fun requestPlay(play: ICurtainPlay) {
        // There is no duplicate check: a play requested twice waits twice and plays twice.
        waitingPlays.add(play)
        playNext(play.playOnLevelNumber())
    }

    @Synchronized
    fun requestPlayEnd(play: ICurtainPlay) {
        val level = play.playOnLevelNumber()
        // The identity check makes ending a play that is only waiting, or that has already ended,
        // a no-op. A waiting play stays queued.
        if (runningPlays[level] === play) {
            // Removed before playNext, because playNext only starts a play on a level that has no
            // running play.
            runningPlays.remove(level)
            play.endPlay()
            timeOutDisposableMap.remove(level.level)?.dispose()
            playNext(level)
        }
    }

    // The curtain is visible while its fragment is at least started.
    @Synchronized
    @OnLifecycleEvent(Lifecycle.Event.ON_ANY)
    fun onCurtainLifecycle(owner: LifecycleOwner, event: Lifecycle.Event) {
        // Recomputed on every event. After ON_PAUSE the state is still STARTED, so the curtain
        // counts as visible. After ON_STOP it is CREATED, so later requests end as invisible.
        visible = owner.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)
        if (event == Lifecycle.Event.ON_DESTROY) {
            timeOutDisposableMap.values.forEach { it.dispose() }
            timeOutDisposableMap.clear()
            waitingPlays.clear()
        }
    }

    private fun playNext(level: ICurtainPlay.PlayLevel) {
        // A play ended as invisible or unplayable leaves the level free, so the loop takes the
        // next one. The loop stops once a play runs or none is waiting for this level.
        while (!runningPlays.containsKey(level)) {
            // highest priority first, the earliest of equals
            val play = waitingPlays.filter { it.playOnLevelNumber() == level }.maxOrNull() ?: return
            waitingPlays.remove(play)
            // Checked before canPlay, so a hidden curtain never asks a play whether it can play.
            if (!visible) {
                play.endPlayWithInvisible()
            } else if (!play.canPlay()) {
                play.endPlayWithCanNotPlay()
            } else {
                // The level is marked running before the asynchronous start. A request that
                // arrives in the meantime therefore waits instead of starting a second play.
                runningPlays[level] = play
                play.prePlay()
                // A Flowable, so that a consumer that throws reaches the error consumer.
                Flowable.just(play).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(CurtainPlayMasterStartPlayConsumer(this, play), Consumer { startFailed(play) })
            }
        }
    }

    /**
     * Reports the error, then ends the play like any other. For "fails" the log reads start,
     * error, end, and the next waiting play starts.
     */
    private fun startFailed(play: ICurtainPlay) {
        play.endPlayWithError()
        requestPlayEnd(play)
    }
}
