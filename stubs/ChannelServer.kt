// Stand-in for the channel server: broadcasts the banners sent to it; is this user an audience?
package com.yy.mobile.channel

import com.yy.mobile.ui.bannerv2.BannerInfo
import io.reactivex.processors.PublishProcessor

object ChannelServer {
    private val banners = PublishProcessor.create<BannerInfo>().toSerialized()

    var audience = true

    fun sendBanner(banner: BannerInfo) = banners.onNext(banner)

    fun bannerBroadcast() = banners
}
