package circlet.m2.channel

import runtime.reactive.awaitFirst
import runtime.reactive.derived
import runtime.reactive.filter
import libraries.coroutines.extra.LifetimeSource

// Suspends until every message thread that has an inline thread has it available.
suspend fun M2ChannelVm.awaitInlineThreads() {
    for (m in mvms.value.messages) {
        // Messages without a thread have nothing to wait for.
        val thread = m.thread ?: continue
        // A fresh lifetime per message; finally terminates it even on cancellation.
        val lsInternal = LifetimeSource()
        try {
            lsInternal.derived(false) {
                // True when no inline thread is expected or it has arrived.
                !getLive(thread.hasInlineThread)
                        || getLive(thread.inlineThread) != null
            }.filter { it }.awaitFirst()
        } finally {
            lsInternal.terminate()
        }
    }
}
