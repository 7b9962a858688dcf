/*
 * Hosts the curtain component in the content view and adds the banner play as a view-less fragment
 * tagged "banner".
 */
package com.yy.mobile.ui.channel

import android.os.Bundle
import android.support.v4.app.FragmentActivity

import com.yy.mobile.ui.bannerv2.ChannelBannerCurtainPlay
import com.yy.mobile.ui.curtain.CurtainComponent

class ChannelActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only on first creation: after a recreation the fragment manager restores both fragments,
        // so adding them again would duplicate them.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(android.R.id.content, CurtainComponent(), "curtain")
                    .add(ChannelBannerCurtainPlay(), "banner").commit()
        }
    }
}
