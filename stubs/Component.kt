// Stand-in for the app's component: a Fragment bound to the event bus while it lives.
package com.yy.mobile.ui.basicchanneltemplate.component

import android.os.Bundle
import android.support.v4.app.Fragment
import com.yy.android.sniper.api.event.EventCompat

open class Component<P, V> : Fragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (this as? EventCompat)?.onEventBind()
    }

    override fun onDestroy() {
        super.onDestroy()
        (this as? EventCompat)?.onEventUnBind()
    }
}
