/*
 * Extension properties that track a thread's inline channel reactively; the visible variant also
 * yields null while that channel is hidden.
 */
package circlet.m2.message

import circlet.m2.channel.M2ChannelVm
import circlet.m2.channel.M2ThreadVm
import runtime.reactive.XTrackable
import runtime.reactive.live

interface MessageThreadViewModel {
    val thread: M2ThreadVm?
}

val MessageThreadViewModel.inlineThread: (XTrackable) -> M2ChannelVm?
    get() = live {
        thread?.inlineThread?.let { getLive(it) }
    }

val MessageThreadViewModel.inlineThreadVisible: (XTrackable) -> M2ChannelVm?
    get() = live {
        // Visibility is read live, so the result switches as it changes.
        thread?.inlineThread?.let { getLive(it) }?.takeIf { getLive(it.visibility.isVisible) }
    }
