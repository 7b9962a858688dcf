/*
 * Collects banner infos from a broadcast stream, buffers them, and plays them one at a time
 * through the curtain master. In onCreate, the activity's BannerBroadcastReceiver is started with
 * the subclass's Flowable and then subscribed to. Each received banner is queued and triggers a
 * play request. When the master calls startPlay, the oldest banner is polled and shown through a
 * BannerController. Its finish callback clears the container and ends the play. The queue and
 * currentPlayingBanner are shared between the stream callback and the master's callbacks.
 */
package com.yy.mobile.ui.bannerv2

import android.os.Bundle
import android.widget.FrameLayout

import com.google.gson.Gson
import com.yy.android.sniper.annotation.inject.BusEvent
import com.yy.android.sniper.api.event.EventBinder
import com.yy.android.sniper.api.event.EventCompat
import com.yy.mobile.mvp.MvpPresenter
import com.yy.mobile.mvp.MvpView
import com.yy.mobile.plugin.main.events.IChannelLinkClient_onJoinChannelSuccess_EventArgs
import com.yy.mobile.ui.banner.LimitedSafeQueue
import com.yy.mobile.ui.basicchanneltemplate.component.Component
import com.yy.mobile.ui.curtain.ICurtainPlay
import com.yy.mobile.util.log.MLog

import io.reactivex.Flowable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

/**
 * Subclasses supply only the banner stream and the audience flag; the rest is driven by the master
 * calling the ICurtainPlay callbacks.
 */
abstract class BannerCurtainPlay : Component<MvpPresenter<MvpView>, MvpView>(), MvpView, ICurtainPlay, EventCompat {

    /**
     * Replaced in registerBannerBroadcast and disposed in onDestroy.
     */
    private var disposable: Disposable? = null
    /**
     * Pending banners in arrival order, with 100 given as the LimitedSafeQueue limit; startPlay
     * and the invisible, error and cannot-play endings each poll one entry.
     */
    private val bannerInfoQueue = LimitedSafeQueue<BannerInfo>(100)
    /**
     * Set only while a banner is shown, so that join-channel events have a target; endPlay clears
     * it.
     */
    private var currentPlayingBanner: BannerController? = null
    private var bannerBroadcastReceiver: BannerBroadcastReceiver? = null

    // regist eventBinder start
    private var mBannerCurtainPlaySniperEventBinder: EventBinder? = null

    companion object {
        const val TAG = "BannerCurtainPlay"
    }

    /**
     * Passed lazily to the receiver in onCreate and may return null.
     */
    abstract fun getBannerInfoBroadcast(): Flowable<BannerInfo>?

    abstract fun isAudience(): Boolean

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no activity the receiver stays null, so the two calls below do nothing and no
        // banner ever arrives.
        activity?.let {
            bannerBroadcastReceiver = BannerBroadcastReceiver.get(it)
        }
        bannerBroadcastReceiver?.startSubscribeBannerInfo {
            getBannerInfoBroadcast()
        }
        registerBannerBroadcast()
    }

    // register broadcast Receiver
    private fun registerBannerBroadcast() {
        // Disposing first keeps a repeated call from delivering each banner twice.
        disposable?.dispose()
        // Errors are only logged, and an error ends the stream, so later banners are not received
        // until this is called again.
        disposable = bannerBroadcastReceiver?.register()?.subscribeOn(Schedulers.io())
                ?.subscribe(Consumer { receiveBannerInfo(it) },
                        Consumer<Throwable> { MLog.info(TAG, "registerBannerBroadcast error: $it") })
    }

    // receive banner data
    fun receiveBannerInfo(banner: BannerInfo) {
        bannerInfoQueue.offer(banner)
        MLog.debug(TAG, "receive banner info: " + Gson().toJson(banner) + " , data size is " + bannerInfoQueue.size)
        // Each banner makes one request, so three arrivals make three requests and each start
        // consumes one entry.
        activity?.let {
            requestSelfPlay(it)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        disposable?.dispose()
    }

    override fun name(): String {
        return javaClass.simpleName
    }

    override fun startPlay(container: FrameLayout) {
        val bannerInfo = bannerInfoQueue.poll()

        // The queue can already be empty if a failure ending polled it; the play is then ended at
        // once so the master is not held.
        if (bannerInfo != null) {
            activity?.let {
                currentPlayingBanner = BannerController(it, container, isAudience()) {
                    // banner finished: clear the container and hand the curtain back
                    container.removeAllViews()
                    // Here it is the activity captured by the enclosing let.
                    requestSelfPlayEnd(it)
                }
                currentPlayingBanner?.showBannerInfo(bannerInfo)
            }
        } else {
            requestSelfPlayEnd(activity)
        }

    }

    override fun getPriority(): Int {
        return 1
    }

    override fun endPlay() {
        super.endPlay()
        // Without this, join-channel events would still be forwarded to a finished controller.
        currentPlayingBanner = null
    }

    override fun endPlayWithInvisible() {
        MLog.info(TAG, "endPlayWithInvisible")
        // A play that ends invisible never started, so this drops the banner it was requested
        // for.
        bannerInfoQueue.poll()
    }

    /**
     * The queue is left unchanged because the shown banner was already polled in startPlay.
     */
    override fun endPlayWithPlayDurationOfTimeOut() {
        MLog.info(TAG, "endPlayWithPlayDurationOfTimeOut")
    }

    override fun endPlayWithError() {
        MLog.info(TAG, "endPlayWithError")
        bannerInfoQueue.poll()
    }

    override fun endPlayWithCanNotPlay() {
        MLog.info(TAG, "endPlayWithCanNotPlay")
        bannerInfoQueue.poll()
    }

    @BusEvent(sync = true)
    fun onJoinChannelSuccess(busEventArgs: IChannelLinkClient_onJoinChannelSuccess_EventArgs) {
        busEventArgs.getInfo()
        // The event is ignored when no banner is playing.
        currentPlayingBanner?.onJoinChannelSuccess(busEventArgs)
    }

    // regist eventBinder
    override fun onEventBind() {
        // The binder is created once and then reused across unbind and bind cycles.
        if (mBannerCurtainPlaySniperEventBinder == null) {
            mBannerCurtainPlaySniperEventBinder = `BannerCurtainPlay$$EventBinder`()
        }
        mBannerCurtainPlaySniperEventBinder?.bindEvent(this)

    }

    // regist eventBinder
    override fun onEventUnBind() {
        mBannerCurtainPlaySniperEventBinder?.unBindEvent()

    }
}
