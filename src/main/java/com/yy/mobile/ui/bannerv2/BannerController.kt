/*
 * Adds each banner as a TextView and ends it through one Runnable on the main-thread handler. The
 * showing flag lets that Runnable report onFinish at most once per show, whether the delay or the
 * join event fires it.
 */
package com.yy.mobile.ui.bannerv2

import android.os.Handler
import android.os.Looper
import android.support.v4.app.FragmentActivity
import android.widget.FrameLayout
import android.widget.TextView

import com.yy.mobile.plugin.main.events.IChannelLinkClient_onJoinChannelSuccess_EventArgs

// Calls onFinish once: after 5 s (within the play's 10 s timeout), or when an audience joins a channel.
class BannerController(private val activity: FragmentActivity, private val container: FrameLayout,
                       private val isAudience: Boolean, private val onFinish: () -> Unit) {
    private val handler = Handler(Looper.getMainLooper())
    private var showing = false
    /**
     * One shared instance, so removeCallbacks in onJoinChannelSuccess can cancel exactly the
     * pending 5 s delay.
     */
    private val finish = Runnable {
        if (showing) {
            showing = false
            onFinish()
        }
    }

    fun showBannerInfo(info: BannerInfo) {
        container.addView(TextView(activity).apply { text = info.text })
        showing = true
        handler.postDelayed(finish, 5000)
    }

    // from any thread: the banner ends on the main thread
    fun onJoinChannelSuccess(args: IChannelLinkClient_onJoinChannelSuccess_EventArgs) {
        // For a non-audience the join changes nothing, and the 5 s delay still ends the banner.
        if (isAudience) {
            handler.removeCallbacks(finish)
            // Posting moves the end onto the main thread. If no banner is showing, the flag is
            // false and the Runnable does nothing.
            handler.post(finish)
        }
    }
}
