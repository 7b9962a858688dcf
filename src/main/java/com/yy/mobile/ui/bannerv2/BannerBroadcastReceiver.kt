/*
 * Keeps one receiver per activity and relays the banner broadcast, subscribed to once, into a
 * processor that register hands to any number of subscribers.
 */
package com.yy.mobile.ui.bannerv2

import android.support.v4.app.FragmentActivity

import io.reactivex.Flowable
import io.reactivex.processors.PublishProcessor

import java.util.WeakHashMap

// An activity's one subscription to the banner broadcast, relayed to those who register.
class BannerBroadcastReceiver private constructor() {

    companion object {
        /**
         * A weak key lets an entry go once its activity is unreachable. The receiver holds no
         * reference back to the activity.
         */
        private val receivers = WeakHashMap<FragmentActivity, BannerBroadcastReceiver>()

        @Synchronized
        fun get(activity: FragmentActivity) = receivers.getOrPut(activity) { BannerBroadcastReceiver() }
    }

    /**
     * A PublishProcessor gives subscribers only the banners emitted after they subscribe.
     * toSerialized serializes onNext calls that come from different threads.
     */
    private val banners = PublishProcessor.create<BannerInfo>().toSerialized()
    private var subscribed = false

    @Synchronized
    fun startSubscribeBannerInfo(broadcast: () -> Flowable<BannerInfo>?) {
        // The flag is set before broadcast() is called, so a null broadcast still counts as
        // subscribed and later calls never ask again.
        if (!subscribed) {
            subscribed = true
            broadcast()?.subscribe { banners.onNext(it) }
        }
    }

    fun register(): Flowable<BannerInfo> = banners
}
