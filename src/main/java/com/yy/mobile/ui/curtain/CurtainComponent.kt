/*
 * Hosts the curtain views. It inflates a layout with one FrameLayout per play level. Once the
 * activity exists, it attaches the activity's CurtainPlayMaster to this component's lifecycle and
 * starts every play the master publishes, inside the container for that play's level. Containers
 * are made visible when first used and are never hidden here.
 */
package com.yy.mobile.ui.curtain

import android.arch.lifecycle.Observer
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.yy.mobile.mvp.MvpPresenter
import com.yy.mobile.mvp.MvpView
import com.yy.mobile.plugin.pluginunionlive.R
import com.yy.mobile.ui.basicchanneltemplate.component.Component

open class CurtainComponent : Component<MvpPresenter<MvpView>, MvpView>() {

    companion object {
        const val TAG = "CurtainPlay"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.live_component_curtain_view, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Lookup is per activity; if there is no master, nothing is ever shown by this component.
        val master = CurtainPlayMaster.get(activity)
        if (master != null) {
            lifecycle.addObserver(master)
            // start each newly selected play in the container of its level
            master.currentPlay.observe(this, Observer<ICurtainPlay> { play ->
                play?.startPlay(getContainerView(play.playOnLevelNumber()))
            })
        }

    }

    /**
     * The view must exist here: view!! throws before onCreateView and after onDestroyView. For
     * example, MIDDLE maps to fl_cortain_leve_middle, which is made visible if it was hidden.
     */
    fun getContainerView(level: ICurtainPlay.PlayLevel): FrameLayout {
        when (level) {
            ICurtainPlay.PlayLevel.TOP -> {
                val levelOne = view!!.findViewById<FrameLayout>(R.id.fl_cortain_leve_one)
                if (levelOne.visibility != View.VISIBLE) {
                    levelOne.visibility = View.VISIBLE
                }
                return levelOne
            }
            ICurtainPlay.PlayLevel.MIDDLE -> {
                val levelMiddle = view!!.findViewById<FrameLayout>(R.id.fl_cortain_leve_middle)
                if (levelMiddle.visibility != View.VISIBLE) {
                    levelMiddle.visibility = View.VISIBLE
                }
                return levelMiddle
            }
            ICurtainPlay.PlayLevel.BOTTOM -> {
                val levelBottom = view!!.findViewById<FrameLayout>(R.id.fl_cortain_leve_bottom)
                if (levelBottom.visibility != View.VISIBLE) {
                    levelBottom.visibility = View.VISIBLE
                }
                return levelBottom
            }
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }
}
