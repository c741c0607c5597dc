/*
 * Robolectric tests for EventBusCore, the application-scoped bus taken from
 * ApplicationScopeViewModelProvider. They cover delivery to ReportFragment under the event's class
 * name, sticky versus plain observers, delayed posts, and gating by lifecycle state. observe()
 * attaches to a hand-driven LifecycleOwner with STARTED as the minimum state and dispatches on
 * Main.immediate. Every check therefore idles the main looper first.
 */
package com.dralatro.eventbus

import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.recyclerview.widget.RecyclerView
import com.dralatro.adblock.R
import com.dralatro.adblock.fragments.ReportFragment
import com.dralatro.adblock.model.AdApplicationInfo
import com.dralatro.adblock.model.ReportDataEvent
import java.time.Duration
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class EventBusCoreTest {

    private val bus = ApplicationScopeViewModelProvider.getApplicationScopeViewModel(EventBusCore::class.java)
    private val owner = object : LifecycleOwner {
        val registry = LifecycleRegistry(this)
        override fun getLifecycle(): Lifecycle = registry
    }

    /**
     * Every observer listens on the same "tag" and appends each string it receives to the given
     * list.
     */
    private fun observe(sticky: Boolean, into: MutableList<String>) =
        bus.observeEvent(owner, "tag", Lifecycle.State.STARTED, Dispatchers.Main.immediate, sticky) { e: String -> into += e }

    @Test
    fun reportPageReceivesTheListPostedUnderItsEventName() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, ReportFragment()).commitNow()
        val apps = listOf("a", "b").map { AdApplicationInfo().apply { name = it; packageName = "com.example.$it" } }

        // The event name is ReportDataEvent's class name, the key ReportFragment observes; the two
        // posted apps must reach its list.
        bus.postEvent(ReportDataEvent::class.java.name, ReportDataEvent(apps), 0L)
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(2, activity.findViewById<RecyclerView>(R.id.application_list).adapter!!.itemCount)
    }

    @Test
    fun stickyObserverGetsTheLastEventUntilRemovedAndPlainOnlyLaterOnes() {
        owner.registry.currentState = Lifecycle.State.RESUMED
        // Posted before any observer exists, so only a sticky observer can replay it.
        bus.postEvent("tag", "old", 0L)
        val sticky = mutableListOf<String>()
        val plain = mutableListOf<String>()
        observe(true, sticky)
        observe(false, plain)
        bus.postEvent("tag", "new", 0L)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("old", "new"), sticky)
        assertEquals(listOf("new"), plain)

        // After removal a new sticky observer gets nothing replayed, so "late" starts empty.
        bus.removeStickEvent("tag")
        val late = mutableListOf<String>()
        observe(true, late)
        bus.postEvent("tag", "delayed", 500L)
        // A 500 ms delay is not yet due after 499 ms and arrives once the final millisecond
        // passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499))
        assertEquals(emptyList<String>(), late)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1))
        assertEquals(listOf("delayed"), late)
    }

    @Test
    fun nothingIsDeliveredBelowMinStateNorAfterTheOwnerIsDestroyed() {
        // CREATED is below the STARTED minimum, so the post is held rather than delivered.
        owner.registry.currentState = Lifecycle.State.CREATED
        val received = mutableListOf<String>()
        observe(false, received)
        bus.postEvent("tag", "while created", 0L)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(emptyList<String>(), received)

        // Reaching STARTED delivers the held event even though this observer is not sticky.
        owner.registry.currentState = Lifecycle.State.STARTED
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("while created"), received)

        owner.registry.currentState = Lifecycle.State.DESTROYED
        // Once the owner is destroyed, later posts no longer reach its observer.
        bus.postEvent("tag", "after destroy", 0L)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("while created"), received)
    }
}
