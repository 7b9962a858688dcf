// Stand-in for the app's join-channel-success event.
package com.yy.mobile.plugin.main.events

class IChannelLinkClient_onJoinChannelSuccess_EventArgs(private val info: String) {
    fun getInfo() = info
}
