// Stand-in: the binder that the event bus's annotation processor makes.
package com.yy.mobile.ui.bannerv2

import com.yy.android.sniper.api.event.EventBinder
import com.yy.android.sniper.api.event.EventBus
import com.yy.mobile.plugin.main.events.IChannelLinkClient_onJoinChannelSuccess_EventArgs
import io.reactivex.disposables.Disposable

class `BannerCurtainPlay$$EventBinder` : EventBinder {
    private var bound: Disposable? = null

    // sync = true: the handler runs on the poster's thread
    override fun bindEvent(target: Any) {
        bound = EventBus.register(IChannelLinkClient_onJoinChannelSuccess_EventArgs::class.java)
                .subscribe { (target as BannerCurtainPlay).onJoinChannelSuccess(it) }
    }

    override fun unBindEvent() {
        bound?.dispose()
    }
}
