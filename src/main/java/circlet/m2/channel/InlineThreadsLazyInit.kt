/*
 * Each call derives a new reactive list of the non-null inline threads of the channel's messages.
 */
package circlet.m2.channel

import circlet.m2.message.inlineThread
import runtime.reactive.derived

public class InlineThreadsLazyInit(private val vm: M2ChannelVm) : () -> Any? {
    override fun invoke(): Any? =
        vm.derived(false) {
            getLive(vm.mvms)
                .messages
                .mapNotNull { getLive(it.inlineThread) }
        }
}
