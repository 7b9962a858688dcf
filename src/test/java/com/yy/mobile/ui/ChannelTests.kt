/*
 * Robolectric tests that run curtain plays and banners through a real ChannelActivity. The base
 * class swaps the io scheduler for a TestScheduler, and idle moves the main looper and the io
 * clock together, so 5 s banner delays and 10 s play timeouts fire when a test asks. Test plays
 * record every callback in a log that each check compares and then clears. Banners go in through
 * ChannelServer and are read back as the texts in a curtain level.
 */
package com.yy.mobile.ui

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import com.yy.android.sniper.api.event.EventBus
import com.yy.mobile.channel.ChannelServer
import com.yy.mobile.plugin.main.events.IChannelLinkClient_onJoinChannelSuccess_EventArgs
import com.yy.mobile.plugin.pluginunionlive.R
import com.yy.mobile.ui.bannerv2.*
import com.yy.mobile.ui.channel.ChannelActivity
import com.yy.mobile.ui.curtain.*
import com.yy.mobile.ui.curtain.ICurtainPlay.PlayLevel

import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler

import org.junit.*
import org.junit.Assert.assertEquals
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.shadows.ShadowLooper

import java.util.concurrent.TimeUnit

// Starts the channel activity, with the io scheduler on a test clock.
@RunWith(RobolectricTestRunner::class)
abstract class ChannelTestBase {
    /**
     * io work runs only when triggerActions or advanceTimeBy is called.
     */
    private val io = TestScheduler()
    val controller by lazy { Robolectric.buildActivity(ChannelActivity::class.java) }
    val activity get() = controller.get()

    @Before
    fun launch() {
        // Set before setup so that io work scheduled while the activity starts uses the test
        // clock. triggerActions then runs what was queued at time zero.
        RxJavaPlugins.setIoSchedulerHandler { io }
        controller.setup()
        io.triggerActions()
    }

    @After
    fun close() {
        if (!activity.isDestroyed) controller.destroy()
        // Restores the default io scheduler so the next test starts clean.
        RxJavaPlugins.reset()
    }

    fun idle(seconds: Long = 0) {
        // First runs main tasks due within the given seconds, such as a banner's 5 s end. Then it
        // advances io so timeouts fire, then idles main again for what io posted there.
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS)
        io.advanceTimeBy(seconds, TimeUnit.SECONDS)
        ShadowLooper.idleMainLooper()
    }

    fun send(vararg texts: String) {
        texts.forEach { ChannelServer.sendBanner(BannerInfo(it)) }
        // Idling lets the sent banners reach the play and start on the main thread.
        idle()
    }

    fun shown(level: PlayLevel = PlayLevel.TOP): String {
        val curtain = activity.supportFragmentManager.findFragmentByTag("curtain") as CurtainComponent
        val container = curtain.getContainerView(level)
        // Joins the level's TextView texts with ", ". Gives "" when the level shows nothing.
        return (0 until container.childCount).joinToString { (container.getChildAt(it) as TextView).text }
    }
}

// Not a test: the README's start.
class CurtainLauncher : ChannelTestBase() {
    @Test
    fun run() {
        // Banners come from the "banners" property split on ';' with empty pieces dropped, so
        // "a;;b" sends a and b.
        send(*System.getProperty("banners", "").split(";").filter { it.isNotEmpty() }.toTypedArray())
        // Every level starts as "", so the first pass prints only the levels already showing.
        val last = PlayLevel.values().associateWith { "" }.toMutableMap()
        var seconds = 0
        do {
            for ((level, was) in last) {
                val now = shown(level)
                // Prints a line such as "5s top: two", with "-" when a level empties.
                if (now != was) println("${seconds}s ${level.name.lowercase()}: ${now.ifEmpty { "-" }}")
                last[level] = now
            }
            idle(1)
            seconds++
        } while (last.values.any { it.isNotEmpty() })
    }
}

class ChannelActivityTest : ChannelTestBase() {
    @Test
    fun startShowsTheCurtainHiddenAndAddsTheBannerPlay() {
        val levels = listOf(R.id.fl_cortain_leve_one, R.id.fl_cortain_leve_middle, R.id.fl_cortain_leve_bottom)
        // All three curtain levels start hidden.
        assertEquals(listOf(View.GONE, View.GONE, View.GONE), levels.map { activity.findViewById<View>(it).visibility })
        assertEquals(ChannelBannerCurtainPlay::class, activity.supportFragmentManager.findFragmentByTag("banner")!!::class)
    }
}

class CurtainPlayMasterTest : ChannelTestBase() {
    /**
     * Filled by every inner Play's callbacks. expect compares the log and then clears it.
     */
    private val log = ArrayList<String>()

    private inner class Play(val name: String, val rank: Int = 1, val on: PlayLevel = PlayLevel.TOP) : ICurtainPlay {
        override fun name() = name
        override fun getPriority() = rank
        override fun playOnLevelNumber() = on
        override fun canPlay() = name != "cannot"
        // The start is logged before the check, so "fails" logs its start and then throws
        // IllegalStateException.
        override fun startPlay(container: FrameLayout) = check(log.add("$name start") && name != "fails")
        override fun endPlay() { log += "$name end" }
        override fun endPlayWithInvisible() { log += "$name invisible" }
        override fun endPlayWithError() { log += "$name error" }
        override fun endPlayWithCanNotPlay() { log += "$name cannot" }
        override fun endPlayWithPlayDurationOfTimeOut() { log += "$name timeout" }
    }

    private fun expect(vararg expected: String) {
        // Idles first, because starts arrive on the main looper.
        idle()
        assertEquals(expected.toList(), log)
        log.clear()
    }

    private fun request(vararg plays: ICurtainPlay) = plays.forEach { it.requestSelfPlay(activity) }

    private fun end(play: ICurtainPlay, vararg expected: String) {
        play.requestSelfPlayEnd(activity)
        expect(*expected)
    }

    @Test
    fun levelsGoByPriorityThenRequestOrderAndRunTogether() {
        val (first, low, high, other) = listOf(Play("first"), Play("low"), Play("high", 2), Play("other"))
        // first starts at once, and middle starts on its own level alongside it.
        request(first, low, high, other, low, Play("middle", on = PlayLevel.MIDDLE))
        expect("first start", "middle start")
        // high is only waiting, so ending it logs nothing and it stays queued.
        end(high)
        end(first, "first end", "high start")
        end(high, "high end", "low start")
        end(low, "low end", "other start")
        end(other, "other end", "low start")
        end(low, "low end")
        // the ended plays' timers went with them
        idle(10)
        expect("middle timeout", "middle end")
    }

    @Test
    fun playsEndForEachReasonAndTheLevelGoesOn() {
        val first = Play("first")
        // The priorities are cannot 4, fails 3, slow 2, last 1, so after first they are tried in
        // that order.
        request(first, Play("cannot", 4), Play("fails", 3), Play("slow", 2), Play("last"))
        expect("first start")
        end(first, "first end", "cannot cannot", "fails start", "fails error", "fails end", "slow start")
        // slow never ends itself, so its 10 s timeout ends it and last starts.
        idle(10)
        expect("slow timeout", "slow end", "last start")
        // Stopping makes the curtain invisible, so a new request ends at once as invisible.
        controller.pause().stop()
        request(Play("hidden", on = PlayLevel.BOTTOM))
        expect("hidden invisible")
    }
}

class BannerCurtainPlayTest : ChannelTestBase() {
    @Test
    fun bannersShowOneAfterAnotherOnTheTopLevel() {
        send("one", "two")
        // At 4 s the first banner is still up. Its 5 s delay ends it at 5 s, and then two shows
        // until 10 s.
        idle(4)
        assertEquals("one", shown())
        idle(1)
        assertEquals("two", shown())
        idle(5)
        assertEquals("", shown())
    }

    @Test
    fun joiningAChannelEndsTheBannerForAnAudienceOnly() {
        for (audience in listOf(false, true)) {
            ChannelServer.audience = audience
            // Two banners per round: the join should skip straight to "next" only for an audience.
            send("banner", "next")
            EventBus.post(IChannelLinkClient_onJoinChannelSuccess_EventArgs("channel"))
            idle()
            assertEquals(if (audience) "next" else "banner", shown())
            // Ten seconds lets both of the round's banners end before the next round.
            idle(10)
        }
    }

    @Test
    fun theQueueKeepsTheNewestHundredAndAnEmptyQueueHandsTheCurtainBack() {
        // Sends "0" to "100". The checks expect "0" dropped and "1" to "100" shown for 5 s each.
        send(*Array(101) { "$it" })
        for (i in 1..100) {
            assertEquals("$i", shown())
            idle(5)
        }
        assertEquals("", shown())
        // the curtain was handed back: a later banner shows at once
        send("after")
        // An empty queue gave the curtain back, so the new banner starts within send's idle.
        assertEquals("after", shown())
    }
}
