package circlet.m2.message

import circlet.m2.channel.M2ChannelVm
import runtime.reactive.XTrackable
import runtime.reactive.live

val MessageThreadViewModel.inlineThread: (XTrackable) -> M2ChannelVm?
    get() = live {
        thread?.inlineThread?.let { getLive(it) }
    }

val MessageThreadViewModel.inlineThreadVisible: (XTrackable) -> M2ChannelVm?
    get() = live {
        // Null when there is no thread or inline thread, or it is hidden.
        thread?.inlineThread?.let { getLive(it) }?.takeIf { getLive(it.visibility.isVisible) }
    }
