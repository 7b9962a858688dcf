/*
 * Feeds the banner play from the channel server, whose audience flag decides whether joining a
 * channel ends a banner.
 */
package com.yy.mobile.ui.bannerv2

import com.yy.mobile.channel.ChannelServer

class ChannelBannerCurtainPlay : BannerCurtainPlay() {

    override fun getBannerInfoBroadcast() = ChannelServer.bannerBroadcast()

    override fun isAudience() = ChannelServer.audience
}
