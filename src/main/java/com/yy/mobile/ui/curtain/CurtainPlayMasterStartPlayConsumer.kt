/*
 * Starts a play chosen by the master. It arms a timer for the play's maximum time and publishes
 * the play as current, which CurtainComponent observes. The accepted argument is not used; the
 * play given at construction is the one started.
 */
package com.yy.mobile.ui.curtain

import com.yy.mobile.util.log.MLog

import io.reactivex.Single
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

internal class CurtainPlayMasterStartPlayConsumer(private val master: CurtainPlayMaster, private val curtainPlay: ICurtainPlay) : Consumer<ICurtainPlay> {

    override fun accept(play: ICurtainPlay) {
        // end the play once its maximum play time has passed
        val timeout = Single.timer(curtainPlay.maxPlayTime().toLong(), TimeUnit.SECONDS, Schedulers.io())
                .subscribe(Consumer<Long> {
                    curtainPlay.endPlayWithPlayDurationOfTimeOut()
                    master.requestPlayEnd(curtainPlay)
                }, Consumer<Throwable> { MLog.info(CurtainComponent.TAG, "play timer error: $it") })
        // The key is the level number, TOP giving 1, so a later play on the same level overwrites
        // the entry.
        master.timeOutDisposableMap[curtainPlay.playOnLevelNumber().level] = timeout
        master.currentPlay.value = curtainPlay
    }
}
