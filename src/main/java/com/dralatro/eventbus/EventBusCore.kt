package com.dralatro.eventbus

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.whenStateAtLeast
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Events by tag. Each tag has two flows: a sticky one that replays the last event to a new
 * observer and a plain one that gives only later events. Both buffer without limit, so posting
 * never waits for an observer.
 */
class EventBusCore : ViewModel() {

    private val mEventFlows = ConcurrentHashMap<String, MutableSharedFlow<Any>>()
    private val mStickyEventFlows = ConcurrentHashMap<String, MutableSharedFlow<Any>>()

    private fun eventFlow(tag: String, sticky: Boolean): MutableSharedFlow<Any> {
        val flows = if (sticky) mStickyEventFlows else mEventFlows
        return flows.getOrPut(tag) {
            MutableSharedFlow(replay = if (sticky) 1 else 0, extraBufferCapacity = Int.MAX_VALUE)
        }
    }

    /**
     * Subscribes at once; each event waits until owner is at least minState, then runs onReceived
     * in context. The subscription ends when owner is destroyed.
     */
    fun <T : Any> observeEvent(
        owner: LifecycleOwner,
        tag: String,
        minState: Lifecycle.State,
        context: CoroutineContext,
        sticky: Boolean,
        onReceived: (T) -> Unit
    ) {
        owner.lifecycleScope.launch(start = CoroutineStart.UNDISPATCHED) {
            eventFlow(tag, sticky).collect { event ->
                owner.lifecycle.whenStateAtLeast(minState) {
                    withContext(context) {
                        @Suppress("UNCHECKED_CAST")
                        onReceived(event as T)
                    }
                }
            }
        }
    }

    /**
     * With no delay the event is in both flows before this returns, from any thread.
     */
    fun postEvent(tag: String, event: Any, delayMillis: Long) {
        viewModelScope.launch(start = CoroutineStart.UNDISPATCHED) {
            delay(delayMillis)
            eventFlow(tag, true).emit(event)
            eventFlow(tag, false).emit(event)
        }
    }

    fun removeStickEvent(tag: String) {
        eventFlow(tag, true).resetReplayCache()
    }
}
